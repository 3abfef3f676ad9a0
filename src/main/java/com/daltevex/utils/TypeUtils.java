package com.daltevex.utils;

import java.util.Date;

/**
 * Helpers on value classes.
 */
public class TypeUtils {

    private TypeUtils() {
    }

    /**
     * True for Number subclasses and the primitive number types.
     */
    public static boolean isNumericType(Class type) {
        return type != null && (Number.class.isAssignableFrom(type) || type == int.class || type == long.class
                || type == double.class || type == float.class || type == short.class || type == byte.class);
    }

    /**
     * The value as a number, dates as epoch milliseconds; null for other values and NaN.
     */
    public static Number toNumber(Object value) {
        Number n = value instanceof Date ? Long.valueOf(((Date) value).getTime()) : value instanceof Number ? (Number) value : null;
        return n == null || Double.isNaN(n.doubleValue()) ? null : n;
    }
}
