/*
 * Root container for a whole file; each top-level entity is added to it.
 */
package com.jhlabs.map.io;

class DxfFILE extends DxfEntity {

    public boolean isContainer() {
        return true;
    }
}
