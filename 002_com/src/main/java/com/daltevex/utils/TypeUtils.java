package com.daltevex.utils;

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
}
