package com.jhlabs.map.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.Tool;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import org.junit.jupiter.api.Test;

/**
 * Rotate, scale, shear and reflect tools: pressing at map (0,0) sets the pivot, the drag sets the
 * transform of the selected feature; undo puts it back. Needs a display (e.g. Xvfb).
 */
class TransformToolsTest {

    /** Drags the tool from pixel (100,50), i.e. map (0,0), to (x,y); returns where map (10,5) went. */
    private DPoint transformed(Tool tool, int x, int y) {
        MapApplication app = TestApplication.get();
        MapDocument document = new MapDocument(app, Units.METRES);
        FeatureLayer layer = new FeatureLayer("Shapes");
        document.getMap().addLayer(layer);
        Feature f = new PathFeature(new Path(new Line2D.Double(10, 0, 10, 5)), new FeatureStyle());
        layer.addFeature(f);
        document.getMap().selectObject(f, true, true);
        MapView view = DrawingToolsTest.viewOn(document);

        DrawingToolsTest.drag(tool, view, 100, 50, x, y);
        DPoint p = f.getGeometry().getHandlePoint(1);
        document.doUndo();
        assertEquals(new DPoint(10, 5), f.getGeometry().getHandlePoint(1));
        return new DPoint(Math.round(p.x*1e6)/1e6, Math.round(p.y*1e6)/1e6);
    }

    @Test
    void toolsTransformSelectionAboutPressPoint() {
        assertEquals(new DPoint(-5, 10), transformed(new RotateTool(), 100, 10));
        assertEquals(new DPoint(15, 7.5), transformed(new ScaleTool(), 132, 50));
        assertEquals(new DPoint(15, 5), transformed(new ShearTool(), 164, 50));
        assertEquals(new DPoint(10, -5), transformed(new ReflectTool(), 140, 50));
        assertEquals(new DPoint(-10, 5), transformed(new ReflectTool(), 100, 10));
    }
}
