/*
 * Shows an HTML page in a frame, found by topic name under /html on the classpath or given as a
 * URL; both constructors hand the URL to init, which sizes and titles the frame and installs the
 * pane.
 */
package com.jhlabs.app;

import com.jhlabs.map.HTMLPane;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * A window for displaying HTML content.
 *
 * @see com.jhlabs.map.HTMLPane
 */
public class HelpWindow extends JFrame {

    private HTMLPane helpPane;
    private JScrollPane scrollPane;

    public HelpWindow(String topic) {
        super("Help");
        if (topic == null) {
            topic = "index";
        }
        // A topic of "maps" resolves to /html/maps.html, and a null topic falls back to the index
        // page.
        URL url = getClass().getResource("/html/" + topic + ".html");
        init(url);
    }

    public HelpWindow(String title, URL url) {
        super(title);
        init(url);
    }

    public void init(URL url) {
        setBounds(200, 25, 400, 400);
        ResourceBundle commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
        // This replaces the title passed to either constructor, so every help window shows the
        // bundle's helpTitle.
        setTitle(commonResources.getString("helpTitle"));
        try {
            helpPane = new HTMLPane(url);
            setContentPane(helpPane);
        } catch (Exception e) {
            // If building the pane fails, the frame keeps its default content and an error dialog
            // names the URL.
            Object arguments[] = {url};
            String message =
                    MessageFormat.format(commonResources.getString("cantGetHelp"), arguments);
            JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
