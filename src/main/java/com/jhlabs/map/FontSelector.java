/*
 * Lets the user pick a font family, size and bold/italic style, and tells registered action
 * listeners each time the choice changes. Each control's handler updates one of the family, size
 * and style fields. fontChanged then builds a new sample font from all three and notifies the
 * listeners, and getObject returns that font. With a nonzero fixed size the size combo is never
 * created, so the size changes only through the constructor or setObject.
 */
package com.jhlabs.map;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FontSelector extends JPanel implements ItemListener, ActionListener
{
    /**
     * Sizes offered in the size combo; the combo is editable, so other sizes can be typed in.
     */
    private int sizeValues[] = {8,9,10,12,14,18,24,36,48,72,96};
    private JComboBox families, sizes;
    private JCheckBox bold, italic;
    /**
     * Created by the first addActionListener, so it stays null until a listener is added.
     */
    private Vector listeners = null;
    private String family;
    private int size;
    private int style;
    private int fixedSize;
    private Font sampleFont;
    /**
     * Font family names, shared by all instances and loaded by the first one constructed.
     */
    private static String fonts[];


    public FontSelector()
    {
        this(0);
    }
    public FontSelector(int fixedSize)
    {
        this.fixedSize = fixedSize;
        setLayout(new BorderLayout());
        JPanel p1 = new JPanel();
        JPanel p2 = new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        p2.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(p1, BorderLayout.NORTH);
        add(p2, BorderLayout.SOUTH);

        p1.add(families = new JComboBox());
        if (fixedSize == 0) {
            p2.add(sizes = new JComboBox());
            sizes.setEditable(true);
        }
        if (fonts == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            fonts = ge.getAvailableFontFamilyNames();        	
        }
        // Uses the toolkit's font list only when the graphics environment gave none.
        if (fonts == null) {
            fonts = Toolkit.getDefaultToolkit().getFontList();
        }
        for (int i = 0; i < fonts.length; i++)
            families.addItem(fonts[i]);
        if (fixedSize == 0)
            for (int i = 0; i < sizeValues.length; i++)
                sizes.addItem(Integer.toString(sizeValues[i]));
        p2.add(bold = new JCheckBox("Bold"));
        p2.add(italic = new JCheckBox("Italic"));

        families.addItemListener(this);
        if (fixedSize == 0)
            sizes.addItemListener(this);
        bold.addActionListener(this);
        italic.addActionListener(this);

        // Until setObject runs, the family is "Courier" and the size is the fixed size, which is 0
        // when the user chooses sizes.
        family = "Courier";
        size = fixedSize;
    }
    public void setObject(Font font)
    {
        // A null font becomes plain 12-point sansserif, so sampleFont is never null after this
        // call.
        if (font == null)
            font = new Font("sansserif", Font.PLAIN, 12);
        sampleFont = font;
        if (font != null)
        {
            family = font.getFamily();
            size = font.getSize();
            style = font.getStyle();
            // The family is selected only on an exact name match; if no name matches, the combo
            // keeps its current selection.
            for (int i = 0; i < fonts.length; i++)
                if (family.equals(fonts[i]))
                {
                    families.setSelectedIndex(i);
                    break;
                }
            if (fixedSize == 0)
                sizes.setSelectedItem(Integer.toString(size));
            bold.setSelected((style & Font.BOLD) != 0);
            italic.setSelected((style & Font.ITALIC) != 0);
        }
    }
    public Font getObject()
    {
        return sampleFont;
    }
    public void fontChanged()
    {
        sampleFont = new Font(family, style, size);
        notifyListeners();
    }
    public void itemStateChanged(ItemEvent event)
    {
        Object source = event.getSource();
        if (source == families)
        {
            family = (String)families.getSelectedItem();
            fontChanged();
        }
        else if (source == sizes)
        {
            // Typed text that is not an integer beeps and keeps the previous size, but listeners
            // are still notified.
            try
            {
                size = Integer.parseInt((String)sizes.getSelectedItem());
            }
            catch (NumberFormatException e)
            {
                getToolkit().beep();
            }
            fontChanged();
        }
    }
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == bold)
        {
            // The style is a bit set, so bold is added or removed without touching the italic bit;
            // e.g. BOLD|ITALIC with bold cleared leaves ITALIC.
            if (bold.isSelected())
                style |= Font.BOLD;
            else
                style &= ~Font.BOLD;
            fontChanged();
        }
        else if (source == italic)
        {
            if (italic.isSelected())
                style |= Font.ITALIC;
            else
                style &= ~Font.ITALIC;
            fontChanged();
        }
    }
    public void addActionListener(ActionListener l)
    {
        if (listeners == null)
            listeners = new Vector();
        listeners.addElement(l);
    }
    public void removeActionListener(ActionListener l)
    {
        if (listeners != null)
            listeners.removeElement(l);
    }
    public void notifyListeners()
    {
        if (listeners != null)
        {
            Enumeration e = listeners.elements();
            while (e.hasMoreElements())
            {
                ActionListener l = (ActionListener)e.nextElement();
                // Each listener gets a new event whose source is this selector and whose command
                // is null; the new font is available from getObject.
                l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            }
        }
    }
}
