package com.daltevex.util.range;

/**
 * A bounded range like javax.swing.BoundedRangeModel, in doubles: value..value+extent inside minimum..maximum.
 */
public interface MBoundedRangeModel {

    double getValue();

    double getExtent();

    double getMinimum();

    double getMaximum();
}
