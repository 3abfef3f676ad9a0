/*
 * Inspector panel listing the map's ViewInfo entries, with buttons to create, remove, edit and
 * zoom to a view. The JList shows the map's own VectorListModel, so additions and removals here
 * change the map's view list, and setMap swaps in the new map's model. Selection changes reach
 * itemSelected through valueChanged, enabling Remove, Edit and View only while a view is selected.
 * Button actions, and actions whose source is the list, are dispatched by actionPerformed; list
 * actions zoom like the View button.
 */
package com.jhlabs.map;

import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.swing.VectorListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A custom editor for Views with a list and buttons.
 */
public class ViewPanel extends InspectorPanel implements ListSelectionListener {
	private MapApplication application;

	protected JList list;

	private JScrollPane scrollPane;
	private JButton deleteButton;
	private JButton editButton;
	private JButton newButton;
	private JButton viewButton;
	private JButton doneButton;

	/**
	 * The model for the list. All changes are applied to this model.
	 */
	private VectorListModel views;

	static class ViewCellRenderer extends DefaultListCellRenderer {

		private final ViewPanel viewPanel;

		private Icon icon;

		public ViewCellRenderer(ViewPanel viewPanel) {
			this.viewPanel = viewPanel;
			// The icon is loaded once per renderer, from view.gif relative to the renderer's
			// class, and is shown on every row.
			icon = new ImageIcon(getClass().getResource("view.gif"));
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			ViewInfo view = (ViewInfo) value;
			// Passes the view's name rather than the ViewInfo, so the label shows the name.
			super.getListCellRendererComponent(list, view.getName(),
					index, isSelected, cellHasFocus);
			setIcon(icon);
			return this;
		}
	}

	public ViewPanel(Inspector inspector, MapController controller, Map map) {
		super(inspector, controller, map);
		// The controller's application must be a MapApplication, or this cast throws.
		application = (MapApplication) controller.getApplication();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		views = map.getViews();
		list = new JList(views);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane = new JScrollPane(list);
		add(scrollPane, BorderLayout.CENTER);

		list.setCellRenderer(new ViewCellRenderer(this));

		list.getSelectionModel().addListSelectionListener(this);

		JPanel panel;
		add(panel = new JPanel(), BorderLayout.SOUTH);
		panel.add(newButton = makeButton("New", "Create a new view", "/com/jhlabs/app/New24.gif"));
		panel.add(deleteButton = makeButton("Remove", "Remove the selected view", "Delete24.gif"));
		panel.add(editButton = makeButton("Edit", "Edit the selected view's properties", "Properties24.gif"));
		panel.add(viewButton = makeButton("View", "Zoom to this view", "Refresh24.gif"));
		if (inspector.needsDoneButton())
			panel.add(doneButton = makeButton("Done", "Hide this window", "Close24.gif"));

		new DoubleClickAdapter(this, list);

		// Sets the initial button states; nothing is selected yet, so Remove, Edit and View start
		// disabled.
		itemSelected();
	}

	public void setMap(Map map) {
		super.setMap(map);
		// The new map's views replace the model, and the selection is cleared.
		list.setModel(views = map.getViews());
		list.setSelectedIndex(-1);
	}

	private ViewInfo selectedView() {
		return (ViewInfo) list.getSelectedValue();
	}

	private void itemSelected() {
		ViewInfo view = selectedView();
		boolean selected = view != null;
		deleteButton.setEnabled(selected);
		editButton.setEnabled(selected);
		viewButton.setEnabled(selected);
	}

	/**
	 * Zoom to this view if a MapView is selected.
	 */
	private void doView() {
		ViewInfo viewInfo = selectedView();
		MapView view = application.getCurrentMapView();
		if (view != null)
			view.zoomTo(viewInfo.getBounds());
		else
			getToolkit().beep();
	}

	/**
	 * Creates a new view from the current view bounds if a
	 * MapView is available. The new view is selected.
	 */
	private void doNew() {
		MapView view = application.getCurrentMapView();
		if (view != null) {
			// The new view copies the current view's bounds. It is appended at the end, selected
			// and scrolled into view.
			ViewInfo viewInfo = new ViewInfo("New View", view.getViewBounds());
			views.addElement(viewInfo);
			int i = views.size() - 1;
			list.setSelectedIndex(i);
			list.ensureIndexIsVisible(i);
		}
		else
			getToolkit().beep();
	}

	/**
	 * Delete the selected view and choose the view below.
	 */
	private void doDelete() {
		ViewInfo viewInfo = selectedView();
		if (viewInfo != null) {
			int index = list.getLeadSelectionIndex();
			views.removeElement(viewInfo);
			int size = list.getModel().getSize() - 1;
			// Keeps the same index, so the view below moves into it; deleting the last row clamps
			// to the new last row. With three views, deleting index 2 leaves size 1, so index 1 is
			// selected. Deleting the only view gives -1.
			index = index <= size? index : size;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
			// With nothing left to select, the buttons are updated directly instead of waiting for
			// a selection event.
			if (index == -1)
				itemSelected();
		}
	}

	/**
	 * Show a dialog for editing the view's properties.
	 */
	private void doEdit() {
		EditViewDialog dialog = new EditViewDialog(application.getFrame(), map);
		dialog.setObject(selectedView());
		dialog.setVisible(true);
		// Repaints after the dialog call so a changed name shows in the list.
		list.repaint();
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Done appears only when the inspector asked for it; doneButton is otherwise null and
		// never matches a source.
		if (source == deleteButton)
			doDelete();
		else if (source == editButton)
			doEdit();
		else if (source == newButton)
			doNew();
		else if (source == viewButton || source == list)
			doView();
		else if (source == doneButton)
			inspector.close();
	}

	public void valueChanged(ListSelectionEvent e) {
		itemSelected();
	}

}
