/*
 * List panel over the map's coordinate systems model. New entries are picked from the
 * application's coordinate system list and cloned, edits open a modal dialog that renames the
 * system in place, and deletion is refused for the systems the map currently uses. EditCSDialog
 * builds its option pane from EditCSPanel and shows itself inside its constructor, so editObject
 * returns only after the dialog closes.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CoordSysPanel extends ListPanel
{
	private Map map;

	static class EditCSDialog extends JOptionPane
	{
		private final CoordSysPanel coordSysPanel;
		private EditCSPanel panel;
		private CoordinateSystem cs;

		static class EditCSPanel extends JPanel
		{
			private final EditCSDialog dialog;
			JTextField nameText;

			public EditCSPanel(EditCSDialog dialog)
			{
				this.dialog = dialog;
				setLayout(new SuperGridLayout(1, 2));
				add(new JLabel("Name:", JLabel.RIGHT));
				add(nameText = new JTextField(30));
				// Reads dialog.cs, so the dialog must store cs before it constructs this panel.
				nameText.setText(dialog.cs.getName());
			}

			public boolean isValidEntry()
			{
				return nameText.getText().length() != 0;
			}
		}

		public EditCSDialog(CoordSysPanel coordSysPanel, CoordinateSystem cs)
		{
			super();
			this.coordSysPanel = coordSysPanel;
			this.cs = cs;
			setMessage(panel = new EditCSPanel(this));
			setMessageType(PLAIN_MESSAGE);
			setOptionType(OK_CANCEL_OPTION);
			JDialog dialog = createDialog(coordSysPanel, "Coordinate System");
			dialog.show();
		}

		/**
		 * On OK with an empty name this beeps and returns before super.setValue, so the option
		 * pane records no choice and stays open; a non-empty name is written to the coordinate
		 * system before the value is set.
		 */
		public void setValue(Object newValue)
		{
			if (newValue instanceof Integer && ((Integer)newValue).intValue() == JOptionPane.OK_OPTION)
			{
				if (!panel.isValidEntry())
				{
					getToolkit().beep();
					return;
				}
				cs.setName(panel.nameText.getText());
			}
			super.setValue(newValue);
		}
	}

	public CoordSysPanel(Map map)
	{
		super(map.getCoordinateSystemsModel());
		this.map = map;
	}

	protected Object newObject()
	{
		// v[0] is offered as the default choice, so the application's list must not be empty.
		Object[] v = ((MapApplication)Application.theApplication).getCoordinateSystems().toArray();
		Object o = JOptionPane.showInputDialog(this, "Choose a coordinate system", "Coordinate Systems",
									JOptionPane.PLAIN_MESSAGE, null, v, v[0]);
		if (o != null)
		{
			// The clone is what gets added, leaving the application's own instance unchanged.
			o = ((CoordinateSystem)o).clone();
		}
		return o;
	}

	protected String getHelpTopic()
	{
		return "csPanel";
	}

	protected Object editObject(Object o)
	{
		new EditCSDialog(this, (CoordinateSystem)o);
		return o;
	}

	protected Object cloneObject(Object o)
	{
		return ((CoordinateSystem)o).clone();
	}

	protected boolean canDelete(Object o)
	{
		// Also false when no map is set.
		return map != null && o != map.getCoordinateSystem() &&
			o != map.getDisplayCoordinateSystem() && o != map.getInputCoordinateSystem();
	}

	protected boolean canPaste(Object o)
	{
		return o instanceof CoordinateSystem;
	}

	protected boolean canEdit(Object o)
	{
		return true;
	}
}
