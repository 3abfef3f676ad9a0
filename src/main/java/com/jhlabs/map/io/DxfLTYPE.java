/*
 * Builds the dash array for one line type: group 73 says how many lengths follow and each group 49
 * supplies the next one.
 */
package com.jhlabs.map.io;

import java.util.Arrays;

class DxfLTYPE extends DxfEntity {

	String name;
    float[] dashes;
    int index;
    private int count;

	public void setGroup(int tag, int value) {
		switch (tag) {
			case NUM_DASH_LENGTH:
			    if (value > 0) {
			        // The first allocation is capped at 16 and grows by doubling up to the count,
			        // so 40 dashes use 16, then 32, then 40 slots.
			        dashes = new float[Math.min(value, 16)];
			        count = value;
			    } else {
			        count = 0;
			    }
			    index = 0;
				break;
		}
	}

	public void setGroup(int tag, double value) {
		switch (tag) {
        	case DASH_LENGTH :
    	        if (dashes != null && index < count) {
    	            if (index == dashes.length) {
    	                dashes = Arrays.copyOf(dashes, (int)Math.min((long)count, 2L * dashes.length));
    	            }
    	            // Absolute value, because BasicStroke rejects negative dash lengths.
    	            dashes[index++] = (float)Math.abs(value);
    	        }
				break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case NAME:
				name = value;
				break;
		}
	}
}
