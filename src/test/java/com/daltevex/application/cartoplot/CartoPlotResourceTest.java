/*
 * Checks that CartoPlotResource gives its help label text, a colour for the logo macro, and
 * defaults for restoring and sizing the main frame.
 */
package com.daltevex.application.cartoplot;

import static org.junit.jupiter.api.Assertions.*;

import com.daltevex.resources.AbstractResource;
import java.awt.Color;
import org.junit.jupiter.api.Test;

class CartoPlotResourceTest {
    @Test
    void givesItsTextsAndSettingDefaults() {
        AbstractResource resource = new CartoPlotResource();
        assertEquals("Content", resource.getString(CartoPlotResource.ACTION_HELP_LABEL));
        assertInstanceOf(Color.class, resource.getObject(CartoPlotResource.LOGO_MACRO_COLOR));
        // Restoring the main frame on startup is off by default, and the default frame size is
        // 1000 by 720.
        assertEquals(Boolean.FALSE, resource.getObject("mainFrame.restoreOnStartup"));
        assertEquals(1000, resource.getMainFrameWidthDefaultValue());
        assertEquals(720, resource.getMainFrameHeightDefaultValue());
    }
}
