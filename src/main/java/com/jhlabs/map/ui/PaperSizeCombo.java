/*
 * Offers a fixed list of portrait paper sizes in points (1/72 inch) and converts between the
 * selected entry and java.awt.print.Paper. The list is static, so every combo shares it. Sizes are
 * matched to a Paper by rounding its width and height, while names are matched exactly.
 */
package com.jhlabs.map.ui;

import java.awt.print.Paper;

import javax.swing.JComboBox;

public class PaperSizeCombo extends JComboBox {
	private static PaperSizeItem[] items =
		{
			new PaperSizeItem(595, 842, "A4"),
			new PaperSizeItem(842, 1191, "A3"),
			new PaperSizeItem(1191, 1684, "A2"),
			new PaperSizeItem(1684, 2384, "A1"),
			new PaperSizeItem(612, 792, "US letter 8.5 x 11"),
			new PaperSizeItem(612, 1008, "US legal  8.5 x 14"),
			new PaperSizeItem(792, 1224, "US tabloid  11 x 17"),
			new PaperSizeItem(1224, 1584, "ANSI C 17 x 22"),
			new PaperSizeItem(1584, 2448, "ANSI D 22 x 34"),
			new PaperSizeItem(648, 864, "US Arch A 9 x 12"),
			new PaperSizeItem(864, 1296, "US Arch B 12 x 18"),
			new PaperSizeItem(1296, 1728, "US Arch C 18 x 24"),
			new PaperSizeItem(1728, 2592, "US Arch D 24 x 36"),
			new PaperSizeItem(2592, 3456, "US Arch E 36 x 48"),
			new PaperSizeItem(3456, 5184, "US Arch F 48 x 72")};

	public PaperSizeCombo() {
		this(0);
	}

	/**
	 * The index must lie within the list; 0 is A4.
	 */
	public PaperSizeCombo(int defaultIndex) {
		for (int i = 0; i < items.length; i++)
			addItem(items[i]);
		setSelectedIndex(defaultIndex);
	}

	/**
	 * Sizes are rounded before matching, so 595.3 x 841.9 selects A4. A landscape or unlisted size
	 * matches nothing and leaves the selection unchanged.
	 */
	public void setSelected(Paper sel) {
		for (int i = 0; i < items.length; i++)
			if (items[i].width == (int) Math.round(sel.getWidth()) && items[i].height == (int) Math.round(sel.getHeight()))
				setSelectedIndex(i);
	}

	public Paper getSelected() {
		PaperSizeItem ps = (PaperSizeItem) super.getSelectedItem();
		
		// With nothing selected, A4 is returned, so the result is never null.
		if (ps==null) ps = items[0]; 
		Paper ret = new Paper();
		ret.setSize(ps.width, ps.height);
		// The imageable area covers the whole sheet, leaving no margins.
		ret.setImageableArea(0.0, 0.0, ps.width, ps.height);
		return ret;
	}

	public String getSelectedName() {
		PaperSizeItem ps = (PaperSizeItem) super.getSelectedItem();
		return ps == null ? null : ps.name;
	}

	/**
	 * An unknown or null name leaves the current selection as it is.
	 */
	public void setSelectedName(String name) {
		for (int i = 0; i < items.length; i++)
			if (items[i].name.equals(name)) {
				setSelectedIndex(i);
				break;
			}
	}

}
