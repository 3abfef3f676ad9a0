/*
 * Container for one table, whose LAYER and LTYPE entries become styles and strokes through the
 * inherited addEntity.
 */
package com.jhlabs.map.io;

class DxfTABLE extends DxfEntity {

    public boolean isContainer() {
        return true;
    }
}
