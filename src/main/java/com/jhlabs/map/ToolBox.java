/*
 * Holds the current and default Tool and keeps toolbar toggle buttons and radio menu items in step
 * with them. makeToolBox makes one button per tool in the application's list and adds each to a
 * ButtonGroup. A button click reaches actionPerformed, which calls setTool. setTool deselects the
 * old tool, selects the new one, fires a "tool" property change and then selects the matching
 * button and menu item. Both hashtables map in both directions, keyed by control and by tool.
 * enableTools hands every tool the view and falls back to the default tool when the current one
 * becomes disabled.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.DocumentController;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.tool.SelectTool;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DebugGraphics;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A ToolBox is a collection of Tools.
 * The collection of Tools is kept by the Application.
 * The ToolBox creates buttons in a toolbar or JMenuItems
 * for selecting Tools. It also notifies property change
 * listeners when the Tool changes.
 */
public class ToolBox implements ActionListener {

	/**
	 * The current tool.
	 */
	private Tool currentTool;

	/**
	 * The default tool.
	 */
	private Tool defaultTool;

	/**
	 * The first Tool in the list.
	 */
	private Tool firstTool;

	/**
	 * Holds all the tool buttons. Maps JToggleButton->Tool and Tool->JToggleButton.
	 */
	private Hashtable toolButtons;

	/**
	 * Maps JRadioButtonMenuItem->Tool or Tool->JRadioButtonMenuItem.
	 */
	private Hashtable toolItems;

	/**
	 * All the buttons are added to this group.
	 */
	private ButtonGroup toolGroup;

	/**
	 * Listeners are not serialized with the box; they receive TOOL_PROPERTY events from setTool.
	 */
	private transient PropertyChangeSupport
			changeSupport = new PropertyChangeSupport(this);

	public static final String TOOL_PROPERTY = "tool";

	public ToolBox() {

	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	public void setTool(Tool tool) {
		// Setting the same tool does nothing, so listeners never get an event for an unchanged
		// tool. A null tool clears the current one and fires with null as the new value.
		if (currentTool != tool) {
			Object oldTool = currentTool;
			if (currentTool != null)
				currentTool.setSelected(false);
			currentTool = tool;
			if (currentTool != null)
				currentTool.setSelected(true);
			changeSupport.firePropertyChange(TOOL_PROPERTY, oldTool, currentTool);
			if (toolButtons != null && tool != null) {
				JToggleButton b = (JToggleButton) toolButtons.get(tool);
				// The isSelected check skips setSelected when the control is already on, for
				// example when the click on that button started this call.
				if (b != null && !b.isSelected())
					b.setSelected(true);
			}
			if (toolItems != null && tool != null) {
				JRadioButtonMenuItem b = (JRadioButtonMenuItem) toolItems.get(tool);
				if (b != null && !b.isSelected())
					b.setSelected(true);
			}
		}
	}

	public Tool getTool() {
		return currentTool;
	}

	public void setDefaultTool(Tool tool) {
		defaultTool = tool;
	}

	public Tool getDefaultTool() {
		return defaultTool;
	}

	/**
	 * Enables or disables the button and menu item of a tool.
	 */
	public void enableTool(Tool t, boolean b) {
		if (toolButtons != null) {
			JToggleButton button = (JToggleButton) toolButtons.get(t);
			// Tools without a button or menu item are ignored, and the control's state is changed
			// only when it differs.
			if (button != null && button.isEnabled() != b)
				button.setEnabled(b);
		}
		if (toolItems != null) {
			JRadioButtonMenuItem item = (JRadioButtonMenuItem) toolItems.get(t);
			if (item != null && item.isEnabled() != b)
				item.setEnabled(b);
		}
	}

	public void enableTools(MapView v) {
		Enumeration e = MapApplication.getInstance().getTools();
		boolean change = false;
		while (e.hasMoreElements()) {
			Tool t = (Tool) e.nextElement();
			// The view is set before isEnabled is asked, so a subclass's answer can depend on the
			// new view.
			t.setView(v);
			boolean b = t.isEnabled();
			enableTool(t, b);
			if (t == currentTool && b == false)
				change = true;
		}
		// The fallback comes only after every control has been updated. If no default tool was
		// set, this clears the current tool.
		if (change)
			setTool(getDefaultTool());
	}

	/**
	 * Registers a menu item for a tool, mapping in both directions
	 * so the item's selected and enabled state follow the tool.
	 */
	public void addToolMenuItem(JRadioButtonMenuItem item, Tool tool) {
		if (toolItems == null)
			toolItems = new Hashtable();
		toolItems.put(item, tool);
		toolItems.put(tool, item);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Relies on makeToolBox having created toolButtons; only sources registered there change
		// the tool.
		Tool tool = (Tool) toolButtons.get(source);
		if (tool != null)
			setTool(tool);
	}

	/**
	 * The first loop only counts tools, and the enumeration is fetched again because an
	 * Enumeration cannot be rewound. In the vertical layout each "-" entry closes the current grid
	 * panel and opens a new one; entries whose class name starts with "#" are skipped.
	 */
	protected void makeToolBox(MapApplication a, JComponent toolBoxPanel, boolean vertical) {
		if (vertical) {
			toolBoxPanel.setBorder(BorderFactory.createEtchedBorder());
			toolBoxPanel.setLayout(new SuperGridLayout(0,
				1, 0, 4, 0, 0));
		}

		toolButtons = new Hashtable();
		Enumeration toolList = a.getTools();
		int count = 0;
		while (toolList.hasMoreElements()) {
			toolList.nextElement();
			count++;
		}
		toolList = a.getTools();
		toolGroup = new ButtonGroup();
		JPanel toolPanel = null;
		if (vertical)
			toolBoxPanel.add(toolPanel = new JPanel());
		else {
			// The horizontal toolbar starts with a separator whose width comes from this property,
			// 20 by default.
			int dim = a.getIntegerProperty("map.interface.separatorSize", 20);
			toolBoxPanel.add(new Separator(new Dimension(dim, 0)));
		}
		if (toolList != null) {
			// One column per 16 tools, rounded down, plus one: 15 tools give 1 column, 16 give 2,
			// 40 give 3.
			int columns = 1 + count / 16;
			if (vertical)
				toolPanel.setLayout(new SuperGridLayout(0, columns));
			// Setting the debugUI system property makes Swing flash the panel's painting.
			if (System.getProperty("debugUI") != null)
				toolBoxPanel.setDebugGraphicsOptions(DebugGraphics.FLASH_OPTION);
			boolean first = true;
			while (toolList.hasMoreElements()) {
				Tool t = (Tool) toolList.nextElement();
				String name = t.getClass().getName();
				if (name.equals("-")) {
					if (vertical) {
						toolBoxPanel.add(new Separator());
						toolBoxPanel.add(toolPanel = new JPanel());
						toolPanel.setLayout(new SuperGridLayout(0, columns));
					}
					else {
						toolBoxPanel.add(new Separator());
					}
					continue;
				}
				if (name.startsWith("#"))
					continue;
				try {
					// first turns false only after a button is made. A tool whose button throws is
					// printed and skipped, leaving first for the next tool.
					makeToolBoxButton(t, name, vertical ? toolPanel : toolBoxPanel, first);
					first = false;
					// If several tools are SelectTools, the last one becomes the default.
					if (t instanceof SelectTool)
						defaultTool = t;
					// The first tool that gets a button becomes current. Its button is already in
					// toolButtons, so setTool also selects it.
					if (currentTool == null)
						setTool(t);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void makeToolBoxButton(Tool t, String name, Container panel, boolean first) {
		Icon icon = t.getIcon();
		JToggleButton b = new JToggleButton(icon);
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setBorderPainted(true);
		b.setFocusPainted(false);
		// Margins are removed everywhere except on the Macintosh.
		if (!Application.isMacintosh())
			b.setMargin(DocumentController.noInsets);
		b.setToolTipText(t.getToolTipText());
		b.addActionListener(this);
		if (t.canCustomize())
			new ToolDoubleClickAdapter(b, t);
		panel.add(b);
		toolGroup.add(b);
		// Two-way mapping lets actionPerformed find the tool from the button and setTool or
		// enableTool find the button from the tool.
		toolButtons.put(b, t);
		toolButtons.put(t, b);
		if (first)
			firstTool = t;
	}
}
