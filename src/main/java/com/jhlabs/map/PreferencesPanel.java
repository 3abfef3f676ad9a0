package com.jhlabs.map;

import com.jhlabs.app.Application;

import java.util.Properties;

/**
 * Form to hold a set of fields for a preferences dialog.
 *
 */
public interface PreferencesPanel {

    /**
     * Implementations must also be Components; the dialog shows each one as a tab under this
     * title.
     */
    public String getTabTitle();

    public void getPreferences(Application application);

    public void setPreferences(Application application, Properties p);

}
