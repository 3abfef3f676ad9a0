/*
 * Builds a panel that edits one feature's style and shows its attributes, and wraps it in a dialog
 * with OK, Apply and Close buttons. setObject loads the feature into the style combo and attribute
 * table, and applyChanges writes the chosen style back to the feature. showDialog calls setObject
 * first, then builds and shows the dialog. The combo's first entry always stands for no style, so
 * index 0 becomes a null style on apply.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A dialog to set the style of a feature.
 */
public class FeatureCustomizer extends JPanel
{
    private JComboBox styleCombo;
	private JLabel attributeLabel;
	private JScrollPane attributeScrollPane;
	private JTable attributeTable;

    protected Feature feature;
	/**
	 * Fallback map for features whose own map is null; it is supplied through setMap.
	 */
	protected Map map;
    private JButton okButton, applyButton, cancelButton;
	
	/**
	 * Reset to false just before the dialog is shown and set to true only by the OK button, so
	 * showDialog reports whether OK was pressed.
	 */
	protected boolean ok;

    public FeatureCustomizer()
    {
        setLayout(new ParagraphLayout());

        add(new JLabel("Style:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
        add(styleCombo = new JComboBox());
		addAttributesPanel();
    }
	
	/**
	 * For a feature that has no map, this must be called before setObject, because setObject then
	 * reads its style list from this map.
	 */
	public void setMap(Map map) {
		this.map = map;
	}

    public void setObject(Object object)
    {
        feature = (Feature)object;
		Map map = feature.getMap();
		if (map == null) {
			map = this.map;
		}

        // The map's style list is cloned so that inserting "-None-" at index 0 leaves the map's
        // own list unchanged; every real style moves up one index in the combo.
        Vector styles = (Vector)map.getStyles().clone();
        styles.insertElementAt("-None-",0);
        styleCombo.setModel(new DefaultComboBoxModel<>(styles));
		// A feature with no style of its own selects "-None-"; otherwise its style is selected if
		// it matches a combo item.
		if (feature.getActualStyle()==null) {
			styleCombo.setSelectedIndex(0);
		} else {
			styleCombo.setSelectedItem(feature.getActualStyle());
		}
		// Becomes true only when the feature's layer has an attribute data source; otherwise the
		// attribute label and table are hidden.
		boolean ok = false;
		Layer layer = feature.getLayer();
		if (layer!=null) {
			AttributeDataSource ads = layer.getAttributeDataSource();
			if (ads!=null) {
				Object[] names = ads.getAttributeDefns();
				Object[] values = ads.getAttributes(feature);
				attributeTable.setModel(new AttrTableModel(names, values));
				ok = true;
			}
		}
		attributeLabel.setVisible(ok);
		attributeScrollPane.setVisible(ok);
    }


    public void applyChanges()
    {
		FeatureStyle style;
		// Index 0 is the "-None-" entry added by setObject; any other index holds a FeatureStyle.
		if (styleCombo.getSelectedIndex()==0) {
			style = null; // "None" style
		} else {
			style = (FeatureStyle)styleCombo.getSelectedItem();
		}
		feature.setStyle(style);
    }

    public boolean showDialog(Component parent, final Feature feature)
    {

        setObject(feature);
        // The bounds are taken before any change, so the repaint also covers the area the feature
        // covered under its old style.
        final Rectangle2D r = feature.getBounds();

        // search up to find the frame
        Component c;
        // Stops at the first Frame up the parent chain; c is null if there is none.
        for (c = parent; c != null && !(c instanceof Frame); c = c.getParent())
            ;
        AppDialog dialog = new AppDialog((Frame)c, getTitle(), true, true);
        final JDialog d = dialog.getDialog();

        ActionListener buttonHandler = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object source = e.getSource();
				Map map = feature.getMap();
                if (source == okButton)
                {
                    applyChanges();
					if (map != null) {
						map.repaint(r);
						map.repaint(feature);
					}
                    d.hide();
					ok = true;
                }
				else if (source == applyButton)
				{
					applyChanges();
					if (map != null) {
						map.repaint(r);
						map.repaint(feature);
					}
				}
                else if (source == cancelButton)
                {
                    d.hide();
                }
            }
        };
        d.getContentPane().setLayout(new BorderLayout());
        d.getContentPane().add(this, BorderLayout.CENTER);
        Panel p = new Panel();
        Panel p2 = new Panel();
        p2.setLayout(new GridLayout());
        p2.add(okButton = new JButton("OK"));
        okButton.addActionListener(buttonHandler);
		p2.add(applyButton = new JButton("Apply"));
        applyButton.addActionListener(buttonHandler);
        // Apply is shown only when the feature has its own map, because the handler can repaint
        // only through that map.
        applyButton.setVisible(feature.getMap()!=null);
        p2.add(cancelButton = new JButton("Close"));
        cancelButton.addActionListener(buttonHandler);
        p.add(p2);
        d.getContentPane().add(p, BorderLayout.SOUTH);
        d.pack();
		// Resets the result so a previous OK does not carry over; only the OK handler sets it
		// again.
		ok = false;
        d.show();
		return ok;
    }

    public String getTitle()
    {
        return "Feature";
    }

	public void addAttributesPanel() {
		add(attributeLabel = new JLabel("Attributes:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH_TOP);
		attributeTable = new JTable();
		add(attributeScrollPane = new JScrollPane(attributeTable));
		attributeScrollPane.setPreferredSize(new Dimension(300,200));
	}
}
