/*
 * Lets the user view and enter one point in a chosen coordinate system, shown either as two axis
 * fields or, for systems that use a single grid reference, as one combined field. The point is
 * cached in x and y; setXYLocation formats it into the fields and clears textChanged, document
 * listeners set the flag on any edit, and getXYLocation parses the text again only when it is set.
 * Choosing another system in the combo box reads the point in the old system, converts it and
 * redisplays it in the new one. Pressing Enter in any field is passed on as an ActionEvent from
 * this component to its own listeners.
 */
package com.jhlabs.map;

import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.coord.RectangularCoordSys;
import com.jhlabs.map.geom.DPoint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LocationComponent extends JPanel implements ActionListener, ItemListener, DocumentListener
{
    private JTextField xText;
    private JTextField yText;
    private JTextField coordinateText;
    private CSComboBox csComboBox;
    /**
     * The last point set or successfully parsed; getXYLocation returns it unchanged while
     * textChanged is false.
     */
    private double x, y;
    /**
     * True when the fields may differ from x and y, so the next getXYLocation must parse them.
     */
    private boolean textChanged;
    private JLabel xLabel;
    private JLabel yLabel;
    private JLabel refLabel;
    private CoordinateSystem coordinateSystem;
    
    public LocationComponent(CoordinateSystem coordinateSystem, Unit units)
    {
        if (coordinateSystem == null)
            coordinateSystem = new RectangularCoordSys();
        this.coordinateSystem = coordinateSystem;
						
        SuperGridLayout sgl;
        setLayout(sgl = new SuperGridLayout(0, 2));
        sgl.setLabelStyle(true);
        
        add(new JLabel("Coordinate System:", SwingConstants.RIGHT));        
        csComboBox = new CSComboBox();
        // Set before the item listener is added further down, so building the panel does not run
        // setCoordinateSystem.
        csComboBox.setSelectedItem(coordinateSystem);
        add(csComboBox);
        
        add(xLabel = new JLabel(coordinateSystem.getLabel(0), SwingConstants.RIGHT));
        add(xText = new JTextField(12));
        add(yLabel = new JLabel(coordinateSystem.getLabel(1), SwingConstants.RIGHT));
        add(yText = new JTextField(12));
        xText.addActionListener(this);
        yText.addActionListener(this);

        // The single grid reference row uses index 2 of the system's labels and formats;
        // setXYLocation shows either this row or the two axis rows.
        add(refLabel = new JLabel(coordinateSystem.getLabel(2), SwingConstants.RIGHT));
        coordinateText = new JTextField(24);
        add(coordinateText);
        coordinateText.addActionListener(this);
        
        csComboBox.addItemListener(this);
        
        textChanged = true;
        // Fills the fields with the origin and clears textChanged; the document listeners are
        // added only afterwards.
        setXYLocation(0, 0);
        xText.getDocument().addDocumentListener(this);
        yText.getDocument().addDocumentListener(this);
        coordinateText.getDocument().addDocumentListener(this);
    }
    
    public LocationComponent()
    {
        this(null, Units.METRES);
    }
    
    /**
     * Does nothing for the same object. Otherwise the current point is read in the old system,
     * parsing edited text if needed, passed to convert with the old and new systems, and shown
     * under the new one.
     */
    public void setCoordinateSystem(CoordinateSystem coordinateSystem)
    {
        if (coordinateSystem != this.coordinateSystem)
        {
            try
            {
                DPoint p = getXYLocation();
                CoordinateSystem.convert(p, this.coordinateSystem, coordinateSystem);
                this.coordinateSystem = coordinateSystem;
                setXYLocation(p.x, p.y);
            }
            catch (ParseException e)
            {
                // If the text cannot be parsed the new system is still adopted; x and y keep their
                // old values, all three fields show a marker, and the rows matching the new system
                // are made visible.
                this.coordinateSystem = coordinateSystem;
                String s = "(bad coordinates)";
                xText.setText(s);
                yText.setText(s);
                coordinateText.setText(s);
                
                if (coordinateSystem != null && coordinateSystem.isSingleGridReference())
                {
                    xLabel.setVisible(false);
                    yLabel.setVisible(false);
                    refLabel.setVisible(true);
                    xText.setVisible(false);
                    yText.setVisible(false);
                    coordinateText.setVisible(true);
                }
                else
                {
                    xLabel.setVisible(true);
                    yLabel.setVisible(true);
                    refLabel.setVisible(false);
                    xText.setVisible(true);
                    yText.setVisible(true);
                    coordinateText.setVisible(false);
                }
                revalidate();
            }
        }
    }
    
    public CoordinateSystem getCoordinateSystem()
    {
        return coordinateSystem;
    }
    
    /**
     * Caches the point, then shows either the grid reference field or the two axis fields with the
     * current system's labels; the first visible field has its text selected so typing replaces
     * it.
     */
    public void setXYLocation(double x, double y)
    {
        this.x = x;
        this.y = y;
        if (coordinateSystem != null && coordinateSystem.isSingleGridReference())
        {
             refLabel.setText(coordinateSystem.getLabel(2));
             coordinateText.setText(coordinateSystem.format(2, x, y));
             coordinateText.selectAll();
                    
             xLabel.setVisible(false);
             yLabel.setVisible(false);
             refLabel.setVisible(true);
             xText.setVisible(false);
             yText.setVisible(false);
             coordinateText.setVisible(true);
        }
        else
        {
             xLabel.setText(coordinateSystem.getLabel(0));
             yLabel.setText(coordinateSystem.getLabel(1));
             xText.setText(coordinateSystem.format(0, x, y));
             yText.setText(coordinateSystem.format(1, x, y));
             xText.selectAll();

             xLabel.setVisible(true);
             yLabel.setVisible(true);
             refLabel.setVisible(false);
             xText.setVisible(true);
             yText.setVisible(true);
             coordinateText.setVisible(false);
        }
        revalidate();
        // Must come after the setText calls, because each of them fires the document listeners,
        // which set textChanged back to true.
        textChanged = false;
    }
    
    /**
     * Returns a new DPoint each time, so a caller may change it, as setCoordinateSystem does,
     * without touching the cached values. If parse throws, the exception leaves x, y and
     * textChanged as they were, so the next call parses again.
     */
    public DPoint getXYLocation() throws ParseException
    {
        if (textChanged)
        {
            double x, y;
            if (coordinateSystem != null && coordinateSystem.isSingleGridReference())
            {
                Point2D p = coordinateSystem.parse(coordinateText.getText());
                x = p.getX();
                y= p.getY();
            }
            else
            {
                Point2D p = coordinateSystem.parse(xText.getText(), yText.getText());
                x = p.getX();
                y = p.getY();
            }
            this.x = x;
            this.y = y;
            textChanged = false;
        }
        return new DPoint(x, y);
    }

    /**
     * Implementation of DocumentListener : sent when text changed in the visible document text area.
     */
    public void insertUpdate(DocumentEvent e)
    {
        textChanged = true;
    }
    
    /**
     * Implementation of DocumentListener : sent when text changed in the visible document text area.
     */
    public void removeUpdate(DocumentEvent e)
    {
        textChanged = true;
    }
    
    /**
     * Implementation of DocumentListener : sent when text changed in the visible document text area.
     */
    public void changedUpdate(DocumentEvent e)
    {
        textChanged = true;
    }
    
    public void addActionListener(ActionListener l)
    {
    	    // Uses JComponent's listenerList, which keeps these listeners next to any other
    	    // listener types stored there.
    	    listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l)
    {
    	    listenerList.remove(ActionListener.class, l);
    }

    /**
     * Walks the class and listener pairs from the end, so the last listener added is called first;
     * one event, with this component as source, a null command and the original modifiers, is made
     * lazily and shared by all of them.
     */
    protected void fireActionPerformed(ActionEvent event)
    {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                if (e == null)
                {
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null, event.getModifiers());
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    
    /**
     * Receives Enter from any of the three text fields and forwards it; nothing is parsed here, so
     * listeners call getXYLocation themselves.
     */
    public void actionPerformed(ActionEvent event)
    {
        fireActionPerformed(event);
    }

    /**
     * A combo change fires events for both the deselected and the selected item; both calls pass
     * the currently selected system, so the second finds it unchanged and returns early. The
     * visible entry field then gets focus with its text selected.
     */
    public void itemStateChanged(ItemEvent event)
    {
        Object source = event.getSource();
        if (source == csComboBox)
        {
            setCoordinateSystem((CoordinateSystem)csComboBox.getSelectedItem());
            JTextField t;
            if (coordinateSystem != null && coordinateSystem.isSingleGridReference())
            {
                t = coordinateText;
            }
            else
            {
                t = xText;
            }
            t.selectAll();
            t.requestFocus();
        }
    }
}
