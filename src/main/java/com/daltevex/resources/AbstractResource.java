package com.daltevex.resources;

import java.util.ListResourceBundle;

/**
 * A key to value table given by the subclass's contents rows (String, Boolean, Integer or Color values), with
 * default main-frame sizes that an application overrides.
 */
public abstract class AbstractResource extends ListResourceBundle implements Resource {

    public Integer getMainFrameWidthDefaultValue() {
        return 800;
    }

    public Integer getMainFrameHeightDefaultValue() {
        return 600;
    }
}
