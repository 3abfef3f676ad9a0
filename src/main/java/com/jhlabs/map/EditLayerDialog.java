/*
 * Modal dialog that edits one layer: name, style, data source URL, compositing rule, opacity,
 * scale range and flags, plus optional tabs for effects, layer properties and data source
 * settings. The constructor fills every control from the layer; actionPerformed writes them back
 * on OK or Apply, OK also hiding the dialog, while Close hides it without applying anything. The
 * online flag and data source are applied first because a changed URL reloads the layer, and a bad
 * URL or failed load returns early with the remaining fields unapplied.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.swing.NumericTextField;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class EditLayerDialog extends AppDialog implements ActionListener
{
	private JButton okButton, cancelButton, applyButton;
	private JComboBox styleCombo;
	private JTextField nameText, sourceText;
	private JButton sourceBrowseButton;
	private NumericTextField minText, maxText;
	private JSlider opacity;
	private JComboBox compositeCombo;
	private JCheckBox visibleCheck, printableCheck, onlineCheck, lockedCheck;
	private JLabel contentsLabel;

	private MapController controller;
	private Layer layer;
	private JTabbedPane tabbedPane;
	private EffectsCustomizer effectsCustomizer;
	private Component dataSourceCustomizer, layerCustomizer;

	/**
	 * Shared by all instances, so each new dialog opens on the tab selected at the last OK or
	 * Apply.
	 */
	private static int lastTab = 0;

	/**
	 * Parallel to composites: combo index i selects the rule at composites[i], so both arrays must
	 * keep the same order and length.
	 */
	private static final String[] compositeNames =
	{
		"Normal",
		"Inside",
		"Outside",
		"Mask Inside",
		"Mask Outside",
		"Behind",
	};

	private static final int[] composites =
	{
		AlphaComposite.SRC_OVER, AlphaComposite.SRC_IN, AlphaComposite.SRC_OUT,
		AlphaComposite.DST_IN, AlphaComposite.DST_OUT, AlphaComposite.DST_OVER
	};

	public EditLayerDialog(MapController controller, Layer layer)
	{
		super(controller.getFrame(), "Layer", true);

		this.controller = controller;
		this.layer = layer;

		Map map = layer.getMap();

		getContentPane().setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();
		JPanel mainPanel;
		tabbedPane.addTab("Layer", null, mainPanel = new JPanel());
		getContentPane().add(tabbedPane, "North");

		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		mainPanel.setLayout(new ParagraphLayout());
		mainPanel.add(new JLabel("Layer Name:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(nameText = new JTextField(30));
		nameText.setText(layer.getName());

		mainPanel.add(new JLabel("Style:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(styleCombo = new JComboBox());
		// Cloned so that inserting the placeholder leaves the map's own style list unchanged.
		Vector styles = (Vector)map.getStyles().clone();
		// Index 0 stands for no style; actionPerformed turns it back into null.
		styles.insertElementAt("-None-", 0);
		styleCombo.setModel(new DefaultComboBoxModel(styles));
		if (layer.getActualStyle() == null)
			styleCombo.setSelectedIndex(0); // null
		else
			styleCombo.setSelectedItem(layer.getActualStyle());

		mainPanel.add(new JLabel("Data Source:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(sourceText = new JTextField(30));
		URL url = layer.getDataURL();
		if (url != null)
			sourceText.setText(url.toString());
		mainPanel.add(sourceBrowseButton = new JButton("Browse..."));
		sourceBrowseButton.addActionListener(this);

		mainPanel.add(new JLabel("Compositing Rule:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(compositeCombo = new JComboBox());
		for (int i = 0; i < compositeNames.length; i++)
		{
			compositeCombo.addItem(compositeNames[i]);
			// If the layer's rule matches no entry, the combo keeps its first item, Normal,
			// selected.
			if (composites[i] == layer.getComposite())
				compositeCombo.setSelectedIndex(i);
		}

		mainPanel.add(new JLabel("Opacity:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(opacity = new JSlider(JSlider.HORIZONTAL, 0, 100, 0));
		opacity.setPaintTicks(true);
		opacity.setMajorTickSpacing(20);
		opacity.setMinorTickSpacing(5);
		opacity.setPaintLabels(true);
		// Opacity 0..1 maps onto the 0..100 slider, truncated: 0.755 becomes 75.
		opacity.setValue((int)(layer.getOpacity()*100));

		mainPanel.add(new JLabel("Minimum Scale:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(minText = new NumericTextField(8, 0, false, true, true));
		mainPanel.add(new JLabel("Maximum Scale:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		mainPanel.add(maxText = new NumericTextField(8, 0, false, true, true));
		minText.setValue(layer.getMinScale());
		maxText.setValue(layer.getMaxScale());

		mainPanel.add(visibleCheck = new JCheckBox("Visible"), ParagraphLayout.NEW_LINE);
		mainPanel.add(printableCheck = new JCheckBox("Printable"), ParagraphLayout.NEW_LINE);
		mainPanel.add(onlineCheck = new JCheckBox("Online"), ParagraphLayout.NEW_LINE);
		mainPanel.add(lockedCheck = new JCheckBox("Locked"), ParagraphLayout.NEW_LINE);
		visibleCheck.setSelected(layer.isVisible());
		printableCheck.setSelected(layer.isPrintable());
		onlineCheck.setSelected(layer.isOnline());
		lockedCheck.setSelected(layer.isLocked());

		if (layer instanceof FeatureLayer)
		{
			mainPanel.add(new JLabel("Contents:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
			mainPanel.add(contentsLabel = new JLabel(layer.getNumFeatures() + " features"));
		}

		if (((MapApplication)controller.getApplication()).getLayerEffects().size() != 0)
			tabbedPane.addTab("Effects", null, effectsCustomizer = new EffectsCustomizer(layer));

		layerCustomizer = layer.getCustomizer();
		if (layerCustomizer != null)
			tabbedPane.addTab("Properties", null, layerCustomizer);

		DataSource dataSource = layer.getDataSource();
		if (dataSource != null && dataSource.hasCustomizer())
			tabbedPane.addTab("Data Source", null, dataSourceCustomizer = dataSource.getCustomizer());

		// The optional tabs differ per layer, so a stored index beyond this dialog's tabs is
		// ignored and the first tab stays selected.
		if (lastTab < tabbedPane.getTabCount())
			tabbedPane.setSelectedIndex(lastTab);

		JPanel buttons;
		getContentPane().add(buttons = new JPanel(), "South");
		buttons.add(okButton = new JButton("OK"));
		buttons.add(applyButton = new JButton("Apply"));
		buttons.add(cancelButton = new JButton("Close"));
		okButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
	}

	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		MapApplication application = (MapApplication)controller.getApplication();

		if (source == cancelButton)
		{
			setVisible(false);
		} else if (source == sourceBrowseButton)
		{
			File f = application.getFileToOpen();
			if (f != null)
			{
				try
				{
					// Only fills the text field; nothing is loaded until OK or Apply.
					sourceText.setText(f.toURL().toString());
				} catch (MalformedURLException e)
				{
					Object[] arguments = {f.getPath()};
					String message = MessageFormat.format(controller.localize("malformedURL"), arguments);
					Application.reportException(message, "Error", e);
				}
			}
		} else if (source == okButton || source == applyButton)
		{
			// Applied before loading, which skips offline layers.
			layer.setOnline(onlineCheck.isSelected());
			String s = sourceText.getText();
			try
			{
				if (s.length() != 0)
				{
					try
					{
						URL url = new URL(s);
						URL oldURL = layer.getDataURL();
						// The new URL is stored before loading. After an IOException the layer
						// keeps the new URL and Online, but the other fields are not applied and
						// the dialog stays open.
						layer.setDataURL(url);
						// Reloads only when the URL changed; equals with a null old URL is false,
						// so a first URL always loads.
						if (!url.equals(oldURL))
							application.loadLayer(layer.getMap(), layer);
					} catch (MalformedURLException e)
					{
						Object[] arguments = {s};
						String message = MessageFormat.format(controller.localize("malformedURL"), arguments);
						Application.reportException(message, "Error", e);
						// Returns without applying the other fields, leaving the dialog open for
						// correction.
						return;
					} catch (IOException e)
					{
						Object[] arguments = {s};
						String message = MessageFormat.format(controller.localize("cantOpenFile"), arguments);
						Application.reportException(message, "Error", e);
						return;
					}
				} else
					layer.setDataURL(null);
			} catch (Exception e)
			{
				// Unlike the inner catches this does not return, so after any other failure the
				// remaining fields are still applied.
				Object[] arguments = {s};
				String message = MessageFormat.format(controller.localize("cantOpenFile"), arguments);
				Application.reportException(message, "Error", e);
			}

			layer.setName(nameText.getText());
			// Index 0 is the -None- placeholder, stored as a null style.
			FeatureStyle style = (styleCombo.getSelectedIndex() == 0) ? null : (FeatureStyle)styleCombo.getSelectedItem();
			layer.setStyle(style);
			// Converts the slider back to 0..1, for example 40 gives 0.4.
			layer.setOpacity(opacity.getValue()/100f);
			layer.setMinScale(minText.getDoubleValue());
			layer.setMaxScale(maxText.getDoubleValue());
			layer.setVisible(visibleCheck.isSelected());
			layer.setPrintable(printableCheck.isSelected());
			layer.setLocked(lockedCheck.isSelected());

			// Customizer tabs apply after the main fields, each only if it exists; the layer and
			// data source customizers apply only when they implement Validatable.
			if (effectsCustomizer != null)
				effectsCustomizer.doOK();

			if (layerCustomizer != null && layerCustomizer instanceof Validatable)
				((Validatable)layerCustomizer).applyChanges();

			if (dataSourceCustomizer != null && dataSourceCustomizer instanceof Validatable)
				((Validatable)dataSourceCustomizer).applyChanges();

			// The combo index picks the matching rule from composites.
			layer.setComposite(composites[compositeCombo.getSelectedIndex()]);

			layer.getMap().repaint();
			// Saved only on OK or Apply, so closing with Close does not change the tab the next
			// dialog opens on.
			lastTab = tabbedPane.getSelectedIndex();
			if (source == okButton)
				setVisible(false);
		}
	}
}
