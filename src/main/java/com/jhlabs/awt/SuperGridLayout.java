package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid layout whose columns and rows take the width and height their components prefer, with
 * any spare width shared among weighted columns. Components fill the grid row by row; a row or
 * column count of 0 means as many as needed (when both are given the column count rules).
 * Constraints given when adding are ignored.
 */
public class SuperGridLayout implements LayoutManager {
	private int rows, cols, hgap, vgap, hmargin, vmargin;
	private int[] colWeights = new int[0];
	private boolean labelStyle;

	public SuperGridLayout(int rows, int cols) {
		this(rows, cols, 4, 4, 0, 0);
	}

	public SuperGridLayout(int rows, int cols, int hgap, int vgap) {
		this(rows, cols, hgap, vgap, 0, 0);
	}

	/**
	 * hmargin and vmargin are extra space left and right, and above and below, the grid.
	 */
	public SuperGridLayout(int rows, int cols, int hgap, int vgap, int hmargin, int vmargin) {
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hmargin = hmargin;
		this.vmargin = vmargin;
	}

	/**
	 * Spare width is shared among columns in proportion to their weights (0 by default).
	 */
	public void setColWeight(int col, int weight) {
		if (col >= colWeights.length) {
			int[] w = new int[col + 1];
			System.arraycopy(colWeights, 0, w, 0, colWeights.length);
			colWeights = w;
		}
		colWeights[col] = weight;
	}

	/**
	 * In label style the grid holds label/field pairs: when no column has a weight, the spare
	 * width goes to the field (odd) columns, and labels keep their preferred width.
	 */
	public void setLabelStyle(boolean labelStyle) {
		this.labelStyle = labelStyle;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private int numCols(int n) {
		if (cols > 0)
			return cols;
		return rows > 0 ? Math.max(1, (n + rows - 1) / rows) : 1;
	}

	/**
	 * Fills widths and heights with the largest preferred (or minimum) size in each column and row.
	 */
	private void measure(Container parent, int[] widths, int[] heights, boolean preferred) {
		int nc = widths.length;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			widths[i % nc] = Math.max(widths[i % nc], d.width);
			heights[i / nc] = Math.max(heights[i / nc], d.height);
		}
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		int n = parent.getComponentCount();
		int nc = numCols(n);
		int nr = Math.max(1, (n + nc - 1) / nc);
		int[] widths = new int[nc];
		int[] heights = new int[nr];
		measure(parent, widths, heights, preferred);
		Insets insets = parent.getInsets();
		int w = insets.left + insets.right + 2 * hmargin + (nc - 1) * hgap;
		int h = insets.top + insets.bottom + 2 * vmargin + (nr - 1) * vgap;
		for (int i = 0; i < nc; i++)
			w += widths[i];
		for (int i = 0; i < nr; i++)
			h += heights[i];
		return new Dimension(w, h);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public void layoutContainer(Container parent) {
		int n = parent.getComponentCount();
		int nc = numCols(n);
		int nr = Math.max(1, (n + nc - 1) / nc);
		int[] widths = new int[nc];
		int[] heights = new int[nr];
		measure(parent, widths, heights, true);

		int[] weights = new int[nc];
		int totalWeight = 0;
		for (int i = 0; i < nc && i < colWeights.length; i++)
			totalWeight += weights[i] = colWeights[i];
		if (totalWeight == 0 && labelStyle) {
			for (int i = 1; i < nc; i += 2)
				totalWeight += weights[i] = 1;
		}
		Insets insets = parent.getInsets();
		int spare = parent.getWidth() - insets.left - insets.right - 2 * hmargin - (nc - 1) * hgap;
		for (int i = 0; i < nc; i++)
			spare -= widths[i];
		if (spare > 0 && totalWeight > 0) {
			int given = 0, weightSoFar = 0;
			for (int i = 0; i < nc; i++) {
				weightSoFar += weights[i];
				int share = spare * weightSoFar / totalWeight - given;
				widths[i] += share;
				given += share;
			}
		}

		int y = insets.top + vmargin;
		for (int r = 0; r < nr; r++) {
			int x = insets.left + hmargin;
			for (int c = 0; c < nc; c++) {
				int i = r * nc + c;
				if (i < n)
					parent.getComponent(i).setBounds(x, y, widths[c], heights[r]);
				x += widths[c] + hgap;
			}
			y += heights[r] + vgap;
		}
	}
}
