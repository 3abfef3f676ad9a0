/*
 * Attribute source for features whose attributes are an Object array laid out in the same order as
 * the header names given to the constructor. connect and disconnect do nothing. Lookups by name
 * scan the headers, and the first match gives the index into the feature's array.
 */
package com.jhlabs.map;

public class TabularADS
    implements AttributeDataSource {
    
        
    private String[] headers;
    
    //---------------------------------------------------------
    public TabularADS(String[] headers) {
        this.headers = headers;
    }
    
    //---------------------------------------------------------
    public void connect() {
    }
    
    //---------------------------------------------------------
    public void disconnect() {
    }
    
    //---------------------------------------------------------
    public Object[] getAttributeDefns() {
        return headers;
    }
    
    //---------------------------------------------------------
    public Object[] getAttributes(Feature feature) {
        return (Object[])feature.getAttributes();
    }
    
    //---------------------------------------------------------
    public Object getAttribute(Feature feature, String name) {
        // Example: with headers {"name","pop"}, asking for "pop" returns element 1 of the
        // feature's array. An unknown name returns null, and so does any exception, such as a null
        // name, a non-array attribute value or an array shorter than the headers.
        try {
            for (int i = 0;  i < headers.length;  i++) {
                if (name.equals(headers[i]))
                    return getAttributes(feature)[i];
            }
        } catch (Exception e) {
            // from getAttributes call
            return null;
        }
        return null;
    }
    
    //---------------------------------------------------------
    public void setAttribute(Feature feature, String name, Object value) {
        // Writes into the feature's own array at the first matching header's index. Unknown names
        // and any exception leave it unchanged.
        try {
            for (int i = 0;  i < headers.length;  i++) {
                if (name.equals(headers[i])) {
                    getAttributes(feature)[i] = value;
                    return;
                }
            }
        } catch (Exception e) {
            // from getAttributes call
        }
    }
                
}
