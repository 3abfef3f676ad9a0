package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lays out a form as paragraphs: each paragraph starts with a label, right-aligned in a label
 * column, followed by its fields left to right. The constraint given when adding a component
 * says where it goes:
 * <ul>
 * <li>NEW_PARAGRAPH: the component is the label of a new paragraph, centred on the row;
 * <li>NEW_PARAGRAPH_TOP: the same, but the label sits at the top of a tall row;
 * <li>NEW_LINE: the component starts a new line of fields without a label (unless the current
 * line has no fields yet, when it goes there);
 * <li>STRETCH_HV: the component follows on the current line and takes the spare width and height;
 * <li>none: the component follows on the current line.
 * </ul>
 */
public class ParagraphLayout implements LayoutManager2 {
	public final static Object NEW_PARAGRAPH = Integer.valueOf(1);
	public final static Object NEW_PARAGRAPH_TOP = Integer.valueOf(2);
	public final static Object NEW_LINE = Integer.valueOf(3);
	public final static Object STRETCH_HV = Integer.valueOf(4);

	private int hgap = 6, vgap = 4, margin = 4;
	private Hashtable constraints = new Hashtable();

	/**
	 * One line of the form: an optional label and the fields after it.
	 */
	private static class Line {
		Component label;
		boolean top;
		Vector fields = new Vector();
		Component stretch;
		int width, height;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint != null)
			constraints.put(comp, constraint);
		else
			constraints.remove(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/**
	 * Splits the visible components into lines and sizes each line from its preferred sizes.
	 */
	private Vector getLines(Container parent) {
		Vector lines = new Vector();
		Line line = null;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			Object k = constraints.get(c);
			Dimension d = c.getPreferredSize();
			if (NEW_PARAGRAPH.equals(k) || NEW_PARAGRAPH_TOP.equals(k)) {
				lines.addElement(line = new Line());
				line.label = c;
				line.top = NEW_PARAGRAPH_TOP.equals(k);
			} else {
				if (line == null || (NEW_LINE.equals(k) && !line.fields.isEmpty()))
					lines.addElement(line = new Line());
				if (STRETCH_HV.equals(k))
					line.stretch = c;
				if (!line.fields.isEmpty())
					line.width += hgap;
				line.fields.addElement(c);
				line.width += d.width;
			}
			line.height = Math.max(line.height, d.height);
		}
		return lines;
	}

	private int labelWidth(Vector lines) {
		int w = 0;
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			if (line.label != null)
				w = Math.max(w, line.label.getPreferredSize().width);
		}
		return w;
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, getLines(parent));
	}

	private Dimension layoutSize(Container parent, Vector lines) {
		int w = 0, h = 0;
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			w = Math.max(w, line.width);
			h += line.height + (i > 0 ? vgap : 0);
		}
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + insets.right + 2 * margin + labelWidth(lines) + hgap + w,
			insets.top + insets.bottom + 2 * margin + h);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Vector lines = getLines(parent);
		Insets insets = parent.getInsets();
		Dimension size = layoutSize(parent, lines);
		int spareHeight = Math.max(0, parent.getHeight() - size.height);
		int stretchLines = 0;
		for (int i = 0; i < lines.size(); i++) {
			if (((Line) lines.elementAt(i)).stretch != null)
				stretchLines++;
		}
		int labelWidth = labelWidth(lines);
		int fieldX = insets.left + margin + labelWidth + hgap;
		int fieldWidth = parent.getWidth() - insets.right - margin - fieldX;
		int y = insets.top + margin;
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			int height = line.height;
			if (line.stretch != null) {
				int share = spareHeight / stretchLines--;
				height += share;
				spareHeight -= share;
			}
			if (line.label != null) {
				Dimension d = line.label.getPreferredSize();
				line.label.setBounds(fieldX - hgap - d.width, line.top ? y : y + (height - d.height) / 2, d.width, d.height);
			}
			int x = fieldX;
			for (int j = 0; j < line.fields.size(); j++) {
				Component c = (Component) line.fields.elementAt(j);
				Dimension d = c.getPreferredSize();
				if (c == line.stretch)
					c.setBounds(x, y, d.width + Math.max(0, fieldWidth - line.width), height);
				else
					c.setBounds(x, line.top ? y : y + (height - d.height) / 2, d.width, d.height);
				x += c.getWidth() + hgap;
			}
			y += height + vgap;
		}
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
