/*
 * Marker for SEQEND, ENDBLK, ENDSEC and ENDTAB that makes containers stop reading children.
 */
package com.jhlabs.map.io;

class DxfSEQEND extends DxfEntity {

    public boolean isSequenceEnd() {
        return true;
    }
}
