package com.daltevex.format;

/**
 * Turns the values of one column into display text.
 */
public interface CPFormat {

    String format(Object value);
}
