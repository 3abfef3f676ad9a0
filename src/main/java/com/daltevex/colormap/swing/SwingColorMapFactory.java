/*
 * A single shared factory of java.awt.Color maps: ranges get a SegmentedColorMap over the five
 * SEQUENTIAL colours, and categories get a QualitativeColorMap with colours spread around the hue
 * circle; both use light grey for missing values.
 */
package com.daltevex.colormap.swing;

import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.colormap.QualitativeColorMap;
import com.daltevex.colormap.SegmentedColorMap;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;

/**
 * Makes colour maps of java.awt.Color: a five-step yellow to red ramp for ranges, well spread hues for categories.
 */
public class SwingColorMapFactory implements ColorMapFactory<Color> {

    /**
     * The constructor is private, so getInstance always returns this one object.
     */
    private static final SwingColorMapFactory INSTANCE = new SwingColorMapFactory();

    private static final Color MISSING = new Color(192, 192, 192);

    private static final Color[] SEQUENTIAL = {new Color(255, 255, 178), new Color(254, 204, 92),
            new Color(253, 141, 60), new Color(240, 59, 32), new Color(189, 0, 38)};

    private SwingColorMapFactory() {
    }

    public static SwingColorMapFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public MutableColorMap<Color> createAutoSegmentedColorMap(Number min, Number max) {
        // With five colours, min 0 and max 100 give segments 20 wide, so the value 45 falls in
        // segment 2 and takes the third colour.
        return new SegmentedColorMap<>(min, max, Arrays.asList(SEQUENTIAL), MISSING);
    }

    @Override
    public MutableColorMap<Color> createQualitativeColorMap(Collection<?> values) {
        QualitativeColorMap<Color> map = new QualitativeColorMap<>(MISSING);
        // i counts the values in iteration order, so a hue depends on position: 0 gives 0, 1 about
        // 0.618, 2 about 0.236; a repeated value is overwritten by its later position.
        int i = 0;
        for (Object value : values) {
            // Golden-ratio steps around the hue circle keep neighbouring categories apart.
            map.setColor(value, Color.getHSBColor((float) ((i++ * 0.618033988749895) % 1.0), 0.65f, 0.9f));
        }
        return map;
    }
}
