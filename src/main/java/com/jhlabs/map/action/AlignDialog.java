/*
 * Swing panel with two radio-button groups, horizontal and vertical, shown inside an OK/Cancel
 * option pane. showDialog turns the chosen buttons into AlignAction flags, with at most one bit
 * from each group.
 */
package com.jhlabs.map.action;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class AlignDialog extends JPanel {
	private JRadioButton hLeft, hCentre, hRight, hNone;
	private JRadioButton vTop, vCentre, vBottom, vNone;

	public AlignDialog() {
		ButtonGroup buttonGroup = new ButtonGroup();
		JPanel panel = new JPanel();
		setLayout(new FlowLayout());
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder("Horizontal"));
		panel.add(hNone = new JRadioButton("Leave Alone"));
		buttonGroup.add(hNone);
		panel.add(hLeft = new JRadioButton("Left Edges"));
		buttonGroup.add(hLeft);
		panel.add(hCentre = new JRadioButton("Centres"));
		buttonGroup.add(hCentre);
		panel.add(hRight = new JRadioButton("Right Edges"));
		buttonGroup.add(hRight);
		// Leave Alone is preselected, so each group always has exactly one selection and an
		// untouched dialog returns 0.
		hNone.setSelected(true);

		// A fresh ButtonGroup makes the vertical buttons exclusive among themselves but
		// independent of the horizontal ones.
		buttonGroup = new ButtonGroup();
		panel = new JPanel();
		setLayout(new FlowLayout());
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder("Vertical"));
		panel.add(vNone = new JRadioButton("Leave Alone"));
		buttonGroup.add(vNone);
		panel.add(vTop = new JRadioButton("Top Edges"));
		buttonGroup.add(vTop);
		panel.add(vCentre = new JRadioButton("Centres"));
		buttonGroup.add(vCentre);
		panel.add(vBottom = new JRadioButton("Bottom Edges"));
		buttonGroup.add(vBottom);
		vNone.setSelected(true);
	}

	public int showDialog(Component parent) {
		int ops = 0;
		int result = JOptionPane.showConfirmDialog(parent, this, "Align", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Any result other than OK, including closing the window, leaves ops at 0.
		if (result == JOptionPane.OK_OPTION) {
			if (hLeft.isSelected())
				ops |= AlignAction.ALIGN_LEFT;
			else if (hCentre.isSelected())
				ops |= AlignAction.ALIGN_HCENTER;
			else if (hRight.isSelected())
				ops |= AlignAction.ALIGN_RIGHT;
			// Leave Alone adds no bit, so Centres plus vertical Leave Alone yields only
			// ALIGN_HCENTER (4), and the task then moves features horizontally only.
			if (vTop.isSelected())
				ops |= AlignAction.ALIGN_TOP;
			else if (vCentre.isSelected())
				ops |= AlignAction.ALIGN_VCENTER;
			else if (vBottom.isSelected())
				ops |= AlignAction.ALIGN_BOTTOM;
		}
		return ops;
	}
}
