package com.daltevex.colormap;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each known value its own colour, and any other value the missing colour.
 */
public class QualitativeColorMap<N> extends AbstractMutableColorMap<N> {

    private final Map<Object, CPColor<N>> colors = new HashMap<>();
    private final CPColor<N> missing;

    public QualitativeColorMap(N missing) {
        this.missing = new CPColor<>(missing);
    }

    @Override
    public CPColor<N> getColor(Object value) {
        CPColor<N> color = colors.get(value);
        return color != null ? color : missing;
    }

    public void setColor(Object value, N color) {
        colors.put(value, new CPColor<>(color));
        fireColorMapChanged();
    }
}
