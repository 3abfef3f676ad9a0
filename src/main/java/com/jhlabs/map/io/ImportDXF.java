/*
 * Reads DXF text as pairs of tag and value lines and builds a tree of entity objects, which turn
 * themselves into features on a feature layer as each one completes. readGroup parses one pair
 * into a tag and an int, double or string by code range. readEntities runs one loop per container:
 * a group 0 starts a new entity, and other groups go to the current entity. map and layer must be
 * set before reading, because entities reach them through setContext.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.DXFConstants;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.layer.FeatureLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Imports layer from DXF format
 */
public class ImportDXF implements MapImport, DXFConstants {

    public String[] getMimeTypes() {
        return new String[]{"map/x-DXF", ".dxf"};
    }
    
    private BufferedReader reader;
    private int tag;
    private String line;
    private Object value;
    private double doubleValue;
    private int intValue;
    private int section = -1;
    private boolean eof;
    private Hashtable blocks;
    public Map map;
    public Layer layer;
    private DxfEntity E_SEQEND = new DxfSEQEND();
    // nesting depth of readEntities
    private int level;

    public void importData(ImportExportParams params) throws IOException {
        map = params.getMap();
        reader = new BufferedReader(new InputStreamReader(params.getInputStream()));
        layer = params.getLayer();
        // A given layer must be a FeatureLayer; otherwise a new one is made and added to the map
        // only after reading ends.
        if (layer != null) {
            if (!(layer instanceof FeatureLayer)) {
                throw new IllegalArgumentException("DXF cannot be imported into this layer");
            }
        } else {
            layer = new FeatureLayer(params.getName());
        }
        eof = false;
        blocks = new Hashtable();
        // Reading stops at the EOF entity or at the end of the stream.
        readEntities(new DxfFILE());
        blocks = null;
        if (params.getLayer() == null) {
            map.addLayer(layer);
        }
    }
    
    private void log(String s) {
    }

    /**
     * A child that is not a container has its groups read in this same loop, while a container
     * child gets its own recursive call. Each child goes to parent.addEntity when the next group 0
     * arrives or input ends, and a false result returns at once.
     */
    private void readEntities(DxfEntity parent) throws IOException {
        // groups before the first entity belong to the parent itself
        DxfEntity entity = parent;
        log("->readEntities " + parent);
        boolean oldLine = false;
        // oldLine skips one read after a child call, because the child returned on a group 0 that
        // belongs to this level: after ENDSEC, the next 0 SECTION ends the inner call and is
        // handled here as a new sibling section.
        while (!eof && ((oldLine == false) ? readGroup() : true)) {
            oldLine = false;
            switch (tag) {
                case ENTITY: // entity type
                    // A null entity comes from EOF and is never added.
                    if ((entity != null) && (parent != null) && (parent != entity) && parent.isContainer()) {
                        log("addEntity " + parent + " " + entity);
                        if (!parent.addEntity(entity)) {
                            log("<-readEntities " + parent);
                            return;
                        }
                    } else {
                        log("not addEntity " + parent + " " + entity);
                    }
                    entity = makeEntity(line);
                    log("makeEntity " + entity);
                    if (entity != null) {
                        entity.setContext(this);
                        level++;
                        if (entity.isContainer()) {
                            readEntities(entity);
                            oldLine = true;
                        }
                        level--;
                    }
                    // Registered after its recursive read, so its name is set; a later block with
                    // the same name replaces the earlier one.
                    if (entity instanceof DxfBLOCK) {
                        DxfBLOCK block = (DxfBLOCK) entity;
                        blocks.put(block.blockName, block);
                    }
                break;
                default:
                    if (entity != null) {
                        // These ranges match readGroup's, so each overload gets the value
                        // readGroup parsed: tag 62 with line " 5" reaches setGroup(62, 5), while
                        // string codes get the raw, untrimmed line.
                        if ((tag >= 60 && tag <= 79) || (tag >= 170 && tag <= 175) || (tag >= 1060 && tag <= 1079)) {
                            entity.setGroup(tag, intValue);
                        } else if ((tag >= 10 && tag <= 59) || (tag >= 140 && tag <= 147) || (tag >= 210 && tag <= 239) || (tag >= 1010 && tag <= 1059)) {
                            entity.setGroup(tag, doubleValue);
                        } else {
                            entity.setGroup(tag, line);
                        }
                    }
                    
            }
        }
        // Input ended with no further group 0, so the last child is handed over here.
        if ((entity != null) && (parent != null) && (parent != entity) && parent.isContainer()) {
            log("#addEntity " + parent + " " + entity);
            if (!parent.addEntity(entity)) {
                log("<-readEntities " + parent);
                return;
            }
        }
        log("<-readEntities# " + parent);
    }

    /**
     * An unknown type name gives a plain DxfEntity that ignores its groups; EOF sets eof and
     * returns null.
     */
    private DxfEntity makeEntity(String type) throws IOException {
        if (type.equals("POLYLINE")) {
            return new DxfPOLYLINE();
        } else if (type.equals("LWPOLYLINE")) {
            return new DxfLWPOLYLINE();
        } else if (type.equals("VERTEX")) {
            return new DxfVERTEX();
        } else if (type.equals("LINE")) {
            return new DxfLINE();
        } else if (type.equals("SEQEND")) {
            return E_SEQEND;
        } else if (type.equals("POINT")) {
            return new DxfPOINT();
        } else if (type.equals("TEXT")) {
            return new DxfTEXT();
        } else if (type.equals("SOLID")) {
            return new DxfSOLID();
        } else if (type.equals("INSERT")) {
            return new DxfINSERT();
        } else if (type.equals("BLOCK")) {
            return new DxfBLOCK();
        } else if (type.equals("LAYER")) {
            return new DxfLAYER();
        } else if (type.equals("LTYPE")) {
            return new DxfLTYPE();
        } else if (type.equals("STYLE")) {
            return new DxfSTYLE();
        } else if (type.equals("SECTION")) {
            return new DxfSECTION();
        } else if (type.equals("TABLE")) {
            return new DxfTABLE();
        } else if (type.equals("ENDBLK")) {
            return E_SEQEND;
        } else if (type.equals("ENDSEC")) {
            return E_SEQEND;
        } else if (type.equals("ENDTAB")) {
            return E_SEQEND;
        } else if (type.equals("EOF")) {
            eof = true;
            return null;
        } else {
            return new DxfEntity(type);
        }
    }

    public DxfBLOCK findBlock(String name) {
        return (DxfBLOCK) blocks.get(name);
    }

    /**
     * Throws NumberFormatException if the tag line, or the value line of a numeric code, is not a
     * number.
     */
    private boolean readGroup() throws IOException {
        line = reader.readLine();
        // A missing tag or value line returns false and sets eof, which ends every loop.
        if (line == null) {
            eof = true;
            return false;
        }
        tag = Integer.parseInt(line.trim());
        line = reader.readLine();
        if (line == null) {
            eof = true;
            return false;
        }
        // Codes outside every listed range are kept as strings, like codes 0 to 9, 999 and 1000 to
        // 1009.
        if ((tag >= 0 && tag <= 9) || tag == 999 || (tag >= 1000 && tag <= 1009)) { // String
            value = line;
        } else if ((tag >= 60 && tag <= 79) || (tag >= 170 && tag <= 175) // Integer
                || (tag >= 1060 && tag <= 1079)) {
            intValue = Integer.valueOf(line.trim());
        } else if ((tag >= 10 && tag <= 59) || (tag >= 140 && tag <= 147) // Float
                || (tag >= 210 && tag <= 239) || (tag >= 1010 && tag <= 1059)) {
            doubleValue = Double.valueOf(line.trim());
        } else {
            value = line;
        }
        return true;
    }
}
