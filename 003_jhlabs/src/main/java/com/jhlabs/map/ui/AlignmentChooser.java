package com.jhlabs.map.ui;

import com.jhlabs.app.Application;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class AlignmentChooser extends JPanel {
	/**
	 * Row-major from the top-left, so the value is 0..8 and 4 is the centre.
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

	public AlignmentChooser() {
		// The group keeps at most one button selected.
		ButtonGroup group = new ButtonGroup();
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
		// Out-of-range values are ignored and the current selection stays.
		if (n >= 0 && n < 9)
			buttons[n].setSelected(true);
	}

	public int getValue() {
		for(int i = 0; i < 9; i++) {
			if (buttons[i].isSelected())
				return i;
		}
		// When nothing is selected, the result is 0 (top-left).
		return 0;
	}
}
