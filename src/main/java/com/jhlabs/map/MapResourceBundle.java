/*
 * Supplies the English text of menu items, dialog labels and error messages to a
 * ListResourceBundle, which finds each string by its key. Each row of the array is a key followed
 * by its text. Most entries are plain labels. The error messages near the end take arguments, for
 * example a name or an error text, that callers fill in before showing them. The base class gets
 * every pair through getContents, so adding a string means adding one row to the array and nothing
 * else. A key that is missing is not supplied here, so a lookup for it finds nothing in this
 * bundle.
 */
package com.jhlabs.map;

import java.util.ListResourceBundle;

/**
 * English user-interface strings, looked up by key.
 */
public class MapResourceBundle extends ListResourceBundle
{
    /**
     * The base class reads the pairs from this array when it builds its key table. Each inner
     * array must hold exactly a key and a value, with the key first. The field is a String[][]
     * passed out as Object[][], so storing anything other than a String into the returned array
     * throws ArrayStoreException.
     */
    public Object[][] getContents()
    {
        // Returns the array itself, not a copy.
        return contents;
    }

    /**
     * Entries with {0} and {1} are MessageFormat patterns, and '' in them prints a single
     * apostrophe. A key listed twice, such as viewAttributes, resolves to its last entry; both
     * entries here hold the same text.
     */
    private String[][] contents =
    {
        {"zoomToLayer", "Zoom to Layer"},
        {"zoomToWorld", "Zoom to World"},
        {"zoomToIndex", "Zoom to Index Area"},
        {"mapMenu", "Map"},
        {"mapProperties", "Properties..."},
        {"inspector", "Layers and Styles..."},
        {"importURL", "Import URL..."},
        {"importCoastline", "Import Coastline..."},
        {"importDatabase", "Import Database..."},
        {"showOverview", "New Overview"},
        {"viewAttributes", "View Attributes..."},
        {"zoomToLocation", "Zoom to Location..."},
        {"zoomToLocation.title", "Zoom to Location"},
        {"zoomToLocation.show", "Show"},
        {"zoomToLocation.location", "Location:"},
        {"zoomToLocation.width", "Width:"},
        {"printArea", "Print Area..."},
        {"editTool", "Tool Properties..."},
        {"actions", "Extras"},
        {"panUp", "Pan current view down."},
        {"panDown", "Pan current view up."},
        {"panLeft", "Pan current view right."},
        {"panRight", "Pan current view left."},
        {"zoomIn", "Zoom In"},
        {"zoomOut", "Zoom Out"},
        {"group", "Group"},
        {"ungroup", "Ungroup"},
        {"undoView", "Back"},
        {"redoView", "Forward"},
        {"scaleBar", "Show Scale Bar"},
        {"duplicate", "Duplicate"},
        {"modifyMenu", "Modify"},
        {"objectMenu", "Object"},
        {"objectProperties", "Properties..."},
        {"viewAttributes", "View Attributes..."},
        {"viewConnections", "View Connections..."},
        {"editProjection", "Set Projection..."},
        {"renderInteractive", "Interactive Rendering"},
        {"renderQuality", "High Quality Rendering"},
        {"toolsMenu", "Tools"},
        {"printDirect", "Print Direct..."},
        {"bringToFront", "Bring to Front"},
        {"sendToBack", "Send to Back"},
        {"align", "Align"},
        {"union", "Union"},
        {"intersect", "Intersect"},
        {"subtract", "Subtract"},
        {"xor", "Xor"},
        {"createBuffer", "Create Buffer..."},
        {"simplify", "Simplify"},
        {"gazetteer", "Gazetteer..."},
        {"queryDatabase", "Query Database..."},
        {"spin", "Spin..."},
        {"join", "Join"},
        {"separate", "Separate"},
        {"move", "Move..."},
        {"scale", "Scale..."},
        {"rotate", "Rotate..."},
        {"templates", "New from Template"},


        {"cantGetProjection", "Can''t load projection {0} ({1})."},
        {"cantGetImport", "Can''t load import module {0} ({1})."},
        {"cantGetData", "Can''t load layer \"{1}\" ({0}) - taking layer offline."},
        {"errorPaintingLayer", "An error occurred while painting layer \"{1}\" ({0}) - the layer will be hidden."},
        {"malformedURL", "The URL {0} is invalid."},
        {"loadingError", "An unknown error ({0}) occurred while loading layers."},
        {"printerError", "An error ({0}) occurred during printing."},
        {"outOfMemoryPainting", "There is not enough memory to paint or print the map."},
    };
}
