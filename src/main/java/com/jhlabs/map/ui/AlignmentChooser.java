package com.jhlabs.map.ui;

import com.jhlabs.app.Application;
import com.jhlabs.awt.Direction;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class AlignmentChooser extends JPanel {
	/**
	 * Buttons row-major from the top-left.
	 */
	private final static String[] imageNames = {
		"an_nw.gif",
		"an_n.gif",
		"an_ne.gif",
		"an_w.gif",
		"an_c.gif",
		"an_e.gif",
		"an_sw.gif",
		"an_s.gif",
		"an_se.gif"};
	private JToggleButton[] buttons;
	/**
	 * The text anchor of each button: where the text sits beside its point, numbered as
	 * TextFeature does (0 centre, 1 north, then clockwise to 8 north-west).
	 */
	private final static int[] anchors = {
		Direction.NORTH_WEST, Direction.NORTH, Direction.NORTH_EAST,
		Direction.WEST, Direction.CENTER, Direction.EAST,
		Direction.SOUTH_WEST, Direction.SOUTH, Direction.SOUTH_EAST };
	private ButtonGroup group;

	public AlignmentChooser() {
		// The group keeps at most one button selected.
		group = new ButtonGroup();
		setLayout(new GridLayout(3, 3));
		buttons = new JToggleButton[9];
		Insets noInsets = new Insets(0, 0, 0, 0);
		for(int i = 0; i < 9; i++) {
			add(buttons[i] = new JToggleButton(new ImageIcon(getClass().getResource(imageNames[i]))));
			if (!Application.isMacintosh())
				buttons[i].setMargin(noInsets);
			buttons[i].setMargin(noInsets);
			group.add(buttons[i]);
		}
	}

	public void setValue(int n) {
		// Any other value, such as -1 for the style's anchor, selects no button.
		group.clearSelection();
		for(int i = 0; i < 9; i++) {
			if (anchors[i] == n)
				buttons[i].setSelected(true);
		}
	}

	public int getValue() {
		for(int i = 0; i < 9; i++) {
			if (buttons[i].isSelected())
				return anchors[i];
		}
		// When nothing is selected, the result is -1 (no anchor of its own).
		return -1;
	}
}
