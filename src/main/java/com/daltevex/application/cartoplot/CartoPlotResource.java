/*
 * Holds the application's default resources: string constants that name resource keys, a table
 * that pairs each key with its default value, and a list of keys kept as preferences. The table
 * mixes value types (English UI texts, main frame position and size, logo colors and a
 * look-and-feel name), so it is typed Object[][] and handed to the base class through getContents.
 * Two constants hold the default main frame size and feed both the table rows and the two size
 * overrides, so both paths report the same numbers.
 */
package com.daltevex.application.cartoplot;

import com.daltevex.resources.AbstractResource;
import com.daltevex.resources.Resource;

import java.awt.Color;

public class CartoPlotResource extends AbstractResource implements Resource {
    /**
     * Keys for action labels. Constants without the public modifier are package-private and can be
     * referenced only from classes in this package. Each constant's value is the key string
     * itself, and contents below pairs it with its default text.
     */
    final static String ACTION_ABOUT_LABEL = "action.about.label";
    final static String ACTION_ANTIALIASING_LABEL = "action.antialiasing.label";
    final static String ACTION_CUSHION_LABEL = "action.cushion.label";
    final static String ACTION_EXIT_LABEL = "action.exit.label";
    public final static String ACTION_HELP_LABEL = "action.help.label";
    public final static String ACTION_OPEN_FILE_LABEL = "action.open.label";
    public final static String ACTION_OPEN_DIRECTORY_LABEL = "action.opendirectory.label";
    public final static String ACTION_OPEN_DATABASE_LABEL = "action.opendatabase.label";
    public final static String ACTION_RELOAD_LABEL = "action.reload.label";
    public final static String ACTION_SAVE_LABEL = "action.save.label";
    public final static String ACTION_SAVEAS_LABEL = "action.saveas.label";
    public final static String ACTION_EXPORT_LABEL = "action.export.label";
    public final static String ACTION_IMPORT_SETTINGS_LABEL = "action.importsettings.label";
    public final static String ACTION_EXPORT_SETTINGS_LABEL = "action.exportsettings.label";
    final static String ACTION_PREFERENCES_LABEL = "action.preferences.label";
    final static String ACTION_PRINT_LABEL = "action.print.label";
    public final static String ACTION_COPY_LABEL = "action.copy.label";

    /**
     * Resource constants for menu item labels.
     */
    public final static String MENU_FILE_LABEL = "menu.file.label";
    /**
     * All menu keys are public, and each has a matching row in contents, where the options row
     * comes before layout rather than in declaration order.
     */
    public final static String MENU_ONLINE_LABEL = "menu.online.label";
    public final static String MENU_LANGUAGE_LABEL = "menu.language.label";
    public final static String MENU_LAYOUT_LABEL = "menu.layout.label";
    public final static String MENU_ALGORITHM_LABEL = "menu.algorithm.label";
    public final static String MENU_AGGREGATION_LABEL = "menu.aggregation.label";
    public final static String MENU_NESTING_LABEL = "menu.nesting.label";
    public final static String MENU_LABELING_LABEL = "menu.labeling.label";
    public final static String MENU_SCALE_LABEL = "menu.scale.label";
    public final static String MENU_ORDERING_LABEL = "menu.ordering.label";
    public final static String MENU_DEPTH_LABEL = "menu.depth.label";
    public final static String MENU_OPTIONS_LABEL = "menu.options.label";
    public final static String MENU_HELP_LABEL = "menu.help.label";

    /**
     * Resource constants for tabs.
     */
    public final static String TAB_FILTERS_LABEL = "tab.filters.label";
    /**
     * Each tab key has a row in contents. TAB_LAYOUT_LABEL and MENU_LAYOUT_LABEL are different
     * keys that both default to the same text.
     */
    public final static String TAB_DETAILS_LABEL = "tab.details.label";
    public final static String TAB_VARIABLES_LABEL = "tab.variables.label";
    public final static String TAB_LAYOUT_LABEL = "tab.layout.label";

    final static String ABOUT_LICENSE = "about.license";
    final static String ABOUT_THIRDPARTY = "about.thirdparty";
    final static String ABOUT_COPYRIGHT = "about.copyright";

    /**
     * Control panel keys. The titles and most labels are public, while the search keyword, search,
     * reset and logarithmic scale labels are package-private.
     */
    public final static String CONTROL_SEARCH_TITLE = "control.search.title";
    final static String CONTROL_SEARCH_KEYWORD = "control.search.keyword";
    final static String CONTROL_SEARCH_LABEL = "control.search.label";
    final static String CONTROL_RESET_LABEL = "control.reset.label";
    public final static String CONTROL_DISPLAY_TITLE = "control.display.title";
    public final static String CONTROL_GROUPBY_LABEL = "control.groupby.label";
    public final static String CONTROL_LABEL_LABEL = "control.label.label";
    public final static String CONTROL_BACKGROUND_LABEL = "control.background.label";
    public final static String CONTROL_SIZE_LABEL = "control.size.label";
    public final static String CONTROL_COLOR_LABEL = "control.color.label";
    public final static String CONTROL_FILTER_TITLE = "control.filter.title";
    public final static String CONTROL_SEARCH_HIDE_LABEL = "control.search.hide.label";
    public final static String CONTROL_FILTER_HIDE_LABEL = "control.filter.hide.label";
    final static String CONTROL_LOG_LABEL = "control.log.label";

    /**
     * These two keys map to java.awt.Color objects in contents: RGB 0,0,0 for the macro color and
     * 255,255,255 for the focus color.
     */
    final static String LOGO_MACRO_COLOR = "logo.macroColor";
    final static String LOGO_FOCUS_COLOR = "logo.focusColor";

    /**
     * Boxed Integer defaults of 1000 by 720. The same objects fill the mainFrame.width and
     * mainFrame.height rows of contents and are returned by the two overrides below.
     */
    final static Integer DEFAULT_MAINFRAME_WIDTH = 1000;
    final static Integer DEFAULT_MAINFRAME_HEIGHT = 720;

    /**
     * Reports 1000 as the default width, matching the mainFrame.width row.
     */
    @Override
    public Integer getMainFrameWidthDefaultValue() {
        return DEFAULT_MAINFRAME_WIDTH;
    }

    /**
     * Reports 720 as the default height, matching the mainFrame.height row.
     */
    @Override
    public Integer getMainFrameHeightDefaultValue() {
        return DEFAULT_MAINFRAME_HEIGHT;
    }

    /**
     * Each row is a two-element array, key first and default value second, and the value type
     * varies by row: a Boolean for restoreOnStartup, Integers for the frame coordinates and size,
     * Strings for labels and messages, and Colors for the logo. Keys that have no constant, such
     * as the update, register and lookandfeel keys, appear only as literals here, so any lookup of
     * them must use the same spelling. The frame x and y rows start at -1. This field belongs to
     * each instance, while the preference list below is static.
     */
    private final Object[][] contents = {
            // Main frame
            {"mainFrame.restoreOnStartup", Boolean.FALSE},
            {"mainFrame.x", -1},
            {"mainFrame.y", -1},
            {"mainFrame.width", DEFAULT_MAINFRAME_WIDTH},
            {"mainFrame.height", DEFAULT_MAINFRAME_HEIGHT},

            // Actions
            {ACTION_ABOUT_LABEL, "About"},
            {ACTION_ANTIALIASING_LABEL, "Antialiasing"},
            {ACTION_CUSHION_LABEL, "Cushion"},
            {ACTION_EXIT_LABEL, "Exit"},
            {ACTION_HELP_LABEL, "Content"},
            {ACTION_OPEN_FILE_LABEL, "Open"},
            {ACTION_OPEN_DIRECTORY_LABEL, "Open Directory"},
            {ACTION_OPEN_DATABASE_LABEL, "Open Database"},
            {ACTION_RELOAD_LABEL, "Reload"},
            {ACTION_SAVE_LABEL, "Save"},
            {ACTION_SAVEAS_LABEL, "Save As"},
            {ACTION_EXPORT_LABEL, "Export"},
            {ACTION_IMPORT_SETTINGS_LABEL, "Import Settings"},
            {ACTION_EXPORT_SETTINGS_LABEL, "Export Settings"},
            {ACTION_PREFERENCES_LABEL, "Preferences"},
            {ACTION_PRINT_LABEL, "Print"},
            {ACTION_COPY_LABEL, "Copy to Clipboard"},
            {"action.update.label", "Check for Update"},

            /**
             * Menu items.
             */
            {MENU_FILE_LABEL, "File"},
            {MENU_ONLINE_LABEL, "Open Online Data"},
            {MENU_LANGUAGE_LABEL, "Language"},

            {MENU_OPTIONS_LABEL, "Options"},
            {MENU_LAYOUT_LABEL, "Layout"},
            {MENU_ALGORITHM_LABEL, "Algorithm"},
            {MENU_AGGREGATION_LABEL, "Aggregation"},
            {MENU_NESTING_LABEL, "Nesting"},
            {MENU_LABELING_LABEL, "Labeling"},
            {MENU_SCALE_LABEL, "Scale"},
            {MENU_ORDERING_LABEL, "Ordering"},
            {MENU_DEPTH_LABEL, "Depth"},
            {MENU_HELP_LABEL, "Help"},

            /**
             * Tab names.
             */
            {TAB_FILTERS_LABEL, "Filters"},
            {TAB_DETAILS_LABEL, "Details"},
            {TAB_VARIABLES_LABEL, "Variables"},
            {TAB_LAYOUT_LABEL, "Layout"},

            // About
            {ABOUT_LICENSE, "Use of this software is subject to the terms of a license agreement and applicable export and import restrictions."},
            {ABOUT_THIRDPARTY, "This product includes software used under license from third parties, including Sun Microsystems, Inc., Incors GmbH, Simba Management Limited, and Tapster Rock Limited. This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. This product includes software developed by the Apache Software Foundation (http://www.apache.org/)."},
            {ABOUT_COPYRIGHT, "Copyright \u00a9 2015-2026 Example Vendor GmbH. All Rights Reserved."},

            /**
             * Control labels.
             */
            {
                    CONTROL_SEARCH_TITLE, "Filter through the search of values"},
            {CONTROL_SEARCH_KEYWORD, "Keyword"},
            {CONTROL_SEARCH_LABEL, "Search"},
            {CONTROL_RESET_LABEL, "Reset"},
            {CONTROL_DISPLAY_TITLE, "Control the appearance of the rectangles"},
            {CONTROL_GROUPBY_LABEL, "Group by:"},
            {CONTROL_LABEL_LABEL, "The label shows:"},
            {CONTROL_BACKGROUND_LABEL, "The background shows:"},
            {CONTROL_SIZE_LABEL, "The size represents:"},
            {CONTROL_COLOR_LABEL, "The color represents:"}, {
            CONTROL_FILTER_TITLE, "Filter with the slider values"},
            {CONTROL_SEARCH_HIDE_LABEL, "Hide values filtered by the search"},
            {CONTROL_FILTER_HIDE_LABEL, "Hide values filtered by the sliders"},
            {CONTROL_LOG_LABEL, "Display values with logarithmic scale"},

            {"username", ""}, {"licensekey", ""}, {"action.register.label",
            "Register"},
            {"action.register.message", "To evaluate or purchase a commercial license, please visit http://www.vendor.example/"},
            {"action.register.note.label",
                    "Please make sure to enter both the user name and the license key exactly as communicated."},
            {"action.register.title", "Enter License Data"},
            {"action.register.panel.title", "License data"},
            {"action.register.ok.label", "Ok"},
            {"action.register.cancel.label", "Cancel"},
            {"action.register.try.label", "Try"},
            {"action.register.username.label", "User name"},
            {"action.register.key.label", "License key"},
            {"action.register.empty.key", "The key is empty"},
            {"action.register.empty.username", "The username is empty"},
            {"action.register.invalid.key", "The key is invalid"},
            {"action.register.invalid.length", "The length of the key is invalid"},
            {"action.register.expired", "The key has expired"},
            {"action.register.unknown.error", "Unknown error"},

            {LOGO_MACRO_COLOR, new Color(0, 0, 0)},
            {LOGO_FOCUS_COLOR, new Color(255, 255, 255)},

            {"lookandfeel", "synthetica-aluoxide"}};

    /**
     * Seven keys: the five mainFrame rows plus username and licensekey. Each of them also has a
     * row in contents, so a key added here without a matching row has no default in this table.
     */
    private final static String[] preferences = {"mainFrame.restoreOnStartup", "mainFrame.x", "mainFrame.y", "mainFrame.width", "mainFrame.height", "username", "licensekey"};

    /**
     * Returns the field itself rather than a copy, so the base class reads the same array this
     * instance holds.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * Returns the keys of the resources that are kept as preferences.
     *
     * @return The preference keys.
     */
    public static String[] getPreferences() {
        return preferences;
    }
}
