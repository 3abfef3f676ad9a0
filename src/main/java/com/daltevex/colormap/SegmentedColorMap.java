package com.daltevex.colormap;

import com.daltevex.utils.TypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits min..max into as many equal segments as it has colours; numbers and dates (epoch milliseconds) take the
 * colour of their segment, values outside the range that of the nearest end.
 */
public class SegmentedColorMap<N> extends AbstractMutableColorMap<N> {

    private final Number min;
    private final Number max;
    private final List<CPColor<N>> colors = new ArrayList<>();
    private final CPColor<N> missing;

    /**
     * min or max null gives every value the missing colour.
     */
    public SegmentedColorMap(Number min, Number max, List<N> colors, N missing) {
        this.min = min;
        this.max = max;
        for (N c : colors) {
            this.colors.add(new CPColor<>(c));
        }
        this.missing = new CPColor<>(missing);
    }

    @Override
    public CPColor<N> getColor(Object value) {
        Number n = TypeUtils.toNumber(value);
        if (n == null || min == null || max == null) {
            return missing;
        }
        double lo = min.doubleValue(), hi = max.doubleValue();
        int segment = hi > lo ? (int) ((n.doubleValue() - lo) / (hi - lo) * colors.size()) : 0;
        return colors.get(Math.max(0, Math.min(colors.size() - 1, segment)));
    }
}
