/*
 * Serves as a base Swing panel that keeps the inspector, controller and map it works on, and
 * builds small buttons whose clicks all come back to its own actionPerformed. That method does
 * nothing here, so subclasses override it to react to their buttons. Whether buttons show icons or
 * text is read once from the application property when the panel is built.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An InspectorPanel is a GUI component to be included in an Inspector to control Features.
 */
public class InspectorPanel extends JPanel implements ActionListener {
	
	private static final Font buttonFont = new Font("sansserif", Font.PLAIN, 12);
	private static final Insets noInsets = new Insets( 0, 0, 0, 0 );
	protected MapController controller;
	protected Map map;
	protected Inspector inspector;
	public boolean useIconsInButtons = false;
	
	public InspectorPanel(Inspector inspector, MapController controller, Map map) {
		this.inspector = inspector;
		this.controller = controller;
		this.map = map;
		useIconsInButtons = controller.getApplication().getBooleanProperty("map.interface.panelIcons", false);
	}
	
	public void setMap(Map map) {
		this.map = map;
	}
	
	public Map getMap() {
		return map;
	}
	
	public void actionPerformed(ActionEvent ev) {
	}
	
	protected JButton makeButton(String title, String tip) {
		return makeButton(title, tip, null);
	}
	
	protected JButton makeButton(String title, String tip, String iconName) {
		JButton b = new JButton();
		// Falls back to the text title when icons are off or no icon name is given, so
		// makeButton(title, tip) always yields a text button.
		if (useIconsInButtons && iconName != null) {
			b.setIcon(new ImageIcon(getClass().getResource(iconName)));
		} else {
			b.setText(title);
		}
		b.setFont(buttonFont);
		if (!Application.isMacintosh()) b.setMargin(noInsets);
		b.setToolTipText(tip);
		b.addActionListener(this);
		return b;
	}
}
