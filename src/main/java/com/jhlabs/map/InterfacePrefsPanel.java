/*
 * Builds a two-column form of labels and controls for look and feel, tool bar position, scale bar,
 * hit radius, print mode and selection color. getPreferences fills the controls from the
 * application's properties and live values. setPreferences reads them back, applies look and feel,
 * hit radius and selection color at once, and writes string values into the given Properties. The
 * combo box is filled only by getPreferences, so it must run before setPreferences for any look
 * and feel to be chosen; each further call adds the names again.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.ui.ColorSample;
import com.jhlabs.swing.NumericDocument;

import java.awt.Color;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Panel for specifying the look&feel and other interface settings (like the tool bar).
 */
public class InterfacePrefsPanel extends JPanel implements PreferencesPanel {
	
	/**
	 * getPreferences adds one combo item per entry in this order, so a combo index maps back to a
	 * class name here.
	 */
	private UIManager.LookAndFeelInfo[] lookAndFeelInfo;
	private JComboBox ui;
	private JRadioButton noneButton;
	private JRadioButton rightButton;
	private JRadioButton leftButton;
	private JRadioButton topButton;
	private JTextField radiusText;
	private ColorSample selectionColorSample;
	private JRadioButton printColorButton;
	private JRadioButton printBlackButton;
	private JRadioButton yesScaleButton;
	private JRadioButton noScaleButton;
	
	public InterfacePrefsPanel() {
		SuperGridLayout sgl;
		// With two columns, each label added below must be followed by exactly one control or
		// sub-panel to keep labels and controls paired on their rows.
		setLayout(sgl = new SuperGridLayout(0, 2));
		sgl.setLabelStyle(true);
		
		add(new JLabel("Look and Feel:", JLabel.RIGHT));
		add(ui = new JComboBox());
		
		lookAndFeelInfo = UIManager.getInstalledLookAndFeels();
		
		add(new JLabel("Toolbar:", JLabel.RIGHT));
		ButtonGroup toolButtonGroup = new ButtonGroup();
		toolButtonGroup.add(topButton = new JRadioButton("Tool bar at top"));
		toolButtonGroup.add(leftButton = new JRadioButton("Tool bar at left"));
		toolButtonGroup.add(rightButton = new JRadioButton("Tool bar at right"));
		toolButtonGroup.add(noneButton = new JRadioButton("No tool bar"));
		
		JPanel toolButtonPanel = new JPanel();
		toolButtonPanel.add(topButton);
		toolButtonPanel.add(leftButton);
		toolButtonPanel.add(rightButton);
		toolButtonPanel.add(noneButton);
		add(toolButtonPanel);
		
		add(new JLabel("Scale bar:", JLabel.RIGHT));
		ButtonGroup scaleButtonGroup = new ButtonGroup();
		scaleButtonGroup.add(yesScaleButton = new JRadioButton("Display scale bar"));
		scaleButtonGroup.add(noScaleButton = new JRadioButton("Don't display scale bar"));
		
		JPanel scaleBarPanel = new JPanel();
		scaleBarPanel.add(yesScaleButton);
		scaleBarPanel.add(noScaleButton);
		add(scaleBarPanel);
		
		add(new JLabel("Hit Radius (pixels):", JLabel.RIGHT));
		add(radiusText = new JTextField(3));
		radiusText.setDocument(new NumericDocument(2));
		
		add(new JLabel("Print:", JLabel.RIGHT));
		ButtonGroup printButtonGroup = new ButtonGroup();
		printButtonGroup.add(printBlackButton = new JRadioButton("Print with black only"));
		printButtonGroup.add(printColorButton = new JRadioButton("Print in full color"));
		
		JPanel printButtonPanel = new JPanel();
		printButtonPanel.add(printBlackButton);
		printButtonPanel.add(printColorButton);
		add(printButtonPanel);
		
		add(new JLabel("Selection Color:", JLabel.RIGHT));
		add(selectionColorSample = new ColorSample());
		selectionColorSample.setSize(20, 20);
	}
	
	public void getPreferences(Application application) {
		int current = 0;
		String currentLaf = UIManager.getLookAndFeel().getClass().getName();
		for (int i = 0; i < lookAndFeelInfo.length; i++) {
			ui.addItem(lookAndFeelInfo[i].getName());
			// Marks the installed look and feel whose class matches the active one; if none
			// matches, index 0 stays selected.
			if (lookAndFeelInfo[i].getClassName().equals(currentLaf)) {
				current = i;
			}
		}
		ui.setSelectedIndex(current);
		
		radiusText.setText(Integer.toString(MapViewport.hitRadius));
		
		// Any value other than none, left or right, including a missing property that defaults to
		// top, selects the top button.
		String toolBarLoc = application.getProperty("map.interface.toolBar", "top");
		if (toolBarLoc.equals("none")) {
			noneButton.setSelected(true);
		} else if (toolBarLoc.equals("left")) {
			leftButton.setSelected(true);
		} else if (toolBarLoc.equals("right")) {
			rightButton.setSelected(true);
		} else {
			topButton.setSelected(true);
		}
		
		boolean showScale = application.getBooleanProperty("map.interface.showScale", true);
		yesScaleButton.setSelected(showScale);
		noScaleButton.setSelected(!showScale);
		
		boolean printBlack = application.getBooleanProperty("map.interface.printBlack", true);
		printBlackButton.setSelected(printBlack);
		printColorButton.setSelected(!printBlack);
		
		selectionColorSample.setColor(((MapApplication)application).getSelectionColor());
	}
	
	public void setPreferences(Application application, Properties properties) {
		int i = ui.getSelectedIndex();
		// A value of -1 means nothing is selected, as when getPreferences has not yet filled the
		// combo box; the look and feel is then left unchanged.
		if (i != -1) {
			String name = lookAndFeelInfo[i].getClassName();
			application.setLookAndFeel(name);
			properties.put("lookAndFeel", name);
		}
		
		if (noneButton.isSelected()) {
			properties.put("map.interface.toolBar", "none");
		} else if (leftButton.isSelected()) {
			properties.put("map.interface.toolBar", "left");
		} else if (rightButton.isSelected()) {
			properties.put("map.interface.toolBar", "right");
		} else {
			properties.put("map.interface.toolBar", "top");
		}
		
		if (printBlackButton.isSelected()) {
			properties.put("map.interface.printBlack", "true");
		} else {
			properties.put("map.interface.printBlack", "false");
		}
		
		if (yesScaleButton.isSelected()) {
			properties.put("map.interface.showScale", "true");
		} else {
			properties.put("map.interface.showScale", "false");
		}
		
		// Text that does not parse, such as an empty field, keeps the previous hitRadius, and that
		// old value is still saved below.
		try {
			MapViewport.hitRadius = Integer.parseInt(radiusText.getText());
		} catch (NumberFormatException e) {
			System.out.println("Exception: " + e);
		}
		properties.put("map.view.hitRadius", Integer.toString(MapViewport.hitRadius));
		
		Color c = selectionColorSample.getColor();
		// Masking with 0xFFFFFF drops the alpha byte so only the RGB bits are written; toHexString
		// prints no leading zeros, so pure blue (0x0000FF) is saved as #ff.
		properties.put("map.interface.selColor", "#" + Integer.toHexString(c.getRGB() & 0xFFFFFF));
		((MapApplication)application).setSelectionColor(c);
	}
	
	public String getTabTitle() {
		return "Interface";
	}
	
	public String toString() {
		return "User Interface Preferences";
	}
}
