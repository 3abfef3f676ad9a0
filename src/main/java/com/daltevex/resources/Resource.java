package com.daltevex.resources;

/**
 * The texts and setting defaults of an application, looked up by key.
 */
public interface Resource {

    String getString(String key);

    Object getObject(String key);

    Integer getMainFrameWidthDefaultValue();

    Integer getMainFrameHeightDefaultValue();
}
