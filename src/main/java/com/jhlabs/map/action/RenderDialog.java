/*
 * Collects an image size, an area choice, an output file and an export format, then draws the map
 * into an offscreen image and either shows it in a preview window or writes it out through the
 * chosen ImageExporter. Every button click arrives at actionPerformed, which hides the dialog,
 * calls render or asks the application for a file. render reads all field values at the moment of
 * the click; the only state kept between renders is the area rectangle stored by setArea. Document
 * and focus callbacks and initialize all funnel into setupPageFormat, which returns at once while
 * initializing is true.
 */
package com.jhlabs.map.action;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.WindowCloser;
import com.jhlabs.map.ImageExporter;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapView;
import com.jhlabs.map.MapViewport;
import com.jhlabs.swing.NumericTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RenderDialog extends AppDialog implements ActionListener, FocusListener, DocumentListener {

	private NumericTextField widthText;
	private NumericTextField heightText;
	private NumericTextField scaleText;
	private JTextField fileText;
	private JButton browseButton;
	private JComboBox formatCombo;
	private JCheckBox alphaCheck;
	private JRadioButton viewButton;
	private JRadioButton wholeMapButton;
	private JRadioButton scaleButton;
	private JButton previewButton;
	private JButton renderButton;
	private JButton cancelButton;

	private int defaultScale = 50000;
	private int rows;
	private int columns;
	private double scale;
	/**
	 * Source of the default image size, the background colour, the scale bar setting and the
	 * viewport that render starts from.
	 */
	private MapView view;
	private Map map;
	private MapApplication application;
	/**
	 * While true, setupPageFormat returns without doing anything.
	 */
	private boolean initializing;
	private double resolution = 72;
	/**
	 * Null until setArea accepts a rectangle; once set, the "Current view" option renders this
	 * rectangle instead of the view's live bounds.
	 */
	private Rectangle2D area;

	public RenderDialog(MapApplication application, MapView view) {
		super(application.getFrame(), "Render Image", false);

		this.application = application;
		this.view = view;

		// The width and height fields start at the view's pixel size, so a view of 640 by 480
		// renders a 640 by 480 image unless the user edits the fields.
		Dimension size = view.getViewSize();
		map = view.getMap();

		getContentPane().setLayout(new BorderLayout());
		JPanel panel;
		getContentPane().add(panel = new JPanel(), BorderLayout.NORTH);
		panel.setLayout(new ParagraphLayout());

		panel.add(new JLabel("Image Width:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(widthText = new NumericTextField(4, size.width, false, false, false));
		panel.add(new JLabel("pixels"));
		panel.add(new JLabel("Image Height:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(heightText = new NumericTextField(4, size.height, false, false, false));
		panel.add(new JLabel("pixels"));

		panel.add(new JLabel("Area:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		ButtonGroup group = new ButtonGroup();
		panel.add(viewButton = new JRadioButton("Current view"), ParagraphLayout.NEW_LINE);
		viewButton.setSelected(true);
		group.add(viewButton);
		panel.add(wholeMapButton = new JRadioButton("Whole map"), ParagraphLayout.NEW_LINE);
		group.add(wholeMapButton);

		panel.add(new JLabel("Output File:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(fileText = new JTextField("Untitled", 30));
		panel.add(browseButton = new JButton("Browse..."));
		browseButton.addActionListener(this);

		panel.add(new JLabel("Format:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(formatCombo = new JComboBox());
		// One combo entry per exporter the application offers; render casts the selected entry
		// back to ImageExporter, so only exporters may be added here.
		Enumeration e = application.getImageExporters();
		while (e.hasMoreElements()) {
			ImageExporter ie = (ImageExporter)e.nextElement();
			formatCombo.addItem(ie);
		}
		panel.add(alphaCheck = new JCheckBox("Include alpha channel (transparent background)"), ParagraphLayout.NEW_LINE);

		getContentPane().add(panel = new JPanel(), BorderLayout.SOUTH);
		panel.add(previewButton = new JButton("Preview"));
		panel.add(renderButton = new JButton("Render"));
		panel.add(cancelButton = new JButton("Cancel"));
		previewButton.addActionListener(this);
		renderButton.addActionListener(this);
		cancelButton.addActionListener(this);

		pack();
	}

	public void initialize() {
		// The flag is cleared before the last call so that setupPageFormat actually runs once at
		// the end.
		initializing = true;
		view.getScale();
		initializing = false;

		setupPageFormat();
	}

	public void setAreaToView(MapView view) {
		// Replacing the view means later renders also take their viewport, background and scale
		// bar setting from the new view.
		this.view = view;
		setArea(view.getViewBounds());
	}

	/**
	 * A null or empty rectangle is refused with a beep, and the previously stored area stays in
	 * force.
	 */
	public void setArea(Rectangle2D r) {
		if ( r == null || r.isEmpty())
			getToolkit().beep();
		else {
			area = r;
			setupPageFormat();
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Render hides the dialog before drawing, while Preview leaves it open so several previews
		// can be made in a row; Browse leaves the file text unchanged when no file is chosen.
		if (source == cancelButton) {
			setVisible(false);
		} else if (source == renderButton) {
			setVisible(false);
			render(false);
		} else if (source == previewButton) {
			render(true);
		} else if (source == browseButton) {
			File file = application.getFileToSave();
			if (file != null) {
				fileText.setText(file.getPath());
			}
		}
	}

	/**
	 * All three document callbacks share one handler, since any edit is treated the same way.
	 */
	public void insertUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	public void changedUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	public void textValueChanged(DocumentEvent event) {
		setupPageFormat();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		setupPageFormat();
	}

	private void setupPageFormat() {
		if (initializing) return;

	}

	public void render(boolean preview) {
		// Sizing and zooming happen on this new viewport built from the view's one, not on the
		// view itself.
		MapViewport viewport = new MapViewport(view.getViewport());

		application.busyCursor(true);

		// The size is read when the button is pressed, so edits made after the dialog opened take
		// effect.
		int width = widthText.getIntValue();
		int height = heightText.getIntValue();

		boolean alpha = alphaCheck.isSelected();
		// A new ARGB image starts with every pixel fully transparent, so no fill is needed; an RGB
		// image starts black, so it is painted with the view's background first.
		BufferedImage image = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		if (!alpha) {
			graphics.setColor(view.getBackground());
			graphics.fillRect(0, 0, width, height);
		}
		graphics.setClip(new Rectangle(0, 0, width, height));

		viewport.setShowScaleBar(view.getShowScaleBar());
		// The viewport must be sized to the image before zoomTo, so the chosen area is fitted into
		// the image's pixel size rather than the screen view's.
		viewport.setSize(width, height);
		if (viewButton.isSelected()) {
			// The stored area wins over the current view bounds whenever setArea has accepted one.
			viewport.zoomTo(area != null ? area : view.getViewBounds());
		} else if (wholeMapButton.isSelected()) {
			viewport.zoomTo(map.getBounds());
		}
		viewport.paintMap(graphics);
		graphics.dispose();

		if (preview) {
			// Each preview opens its own frame showing the finished image; WindowCloser handles
			// closing it.
			JFrame frame = new JFrame("Render Preview");
			frame.getContentPane().add(new JLabel(new ImageIcon(image)));
			frame.addWindowListener(new WindowCloser());
			frame.pack();
			frame.show();
		} else {
			try {
				// The path is taken exactly as typed, so a relative name such as "Untitled"
				// resolves against the process's working directory.
				File file = new File(fileText.getText());
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				ImageExporter ie = (ImageExporter)formatCombo.getSelectedItem();
				ie.exportImage(image, out, file, true, null);
				out.close();
			} catch (IOException e) {
				// A write failure is shown to the user instead of propagating out of the button
				// handler.
				Application.reportException("Can't write rendered image", "Error", e);
			}
		}
		application.busyCursor(false);
	}
}
