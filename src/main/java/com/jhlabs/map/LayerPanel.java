/*
 * Shows a map's layers in a list, with a header row and per-row check marks for the locked,
 * visible, printable, online and active flags, plus buttons to add, remove, reorder and edit
 * layers. The list's model is the map's own layer model, so reordering that model reorders the
 * layers in the map. Every selection change goes through itemSelected, which makes the selected
 * layer the map's active layer and enables the buttons that suit its position. Mouse presses on
 * the flag columns toggle that flag on the selected layer. A tree view of the map's layers and
 * compound features can replace the list when layerTree is set.
 */
package com.jhlabs.map;

import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.swing.VectorListModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class LayerPanel extends InspectorPanel implements ListSelectionListener {
    /**
     * Shows the map's layers model; single selection only, and its selected row drives the active
     * layer.
     */
    protected JList list;
    /**
     * Column header over the list: draws one 16-pixel icon per flag, counted from the right edge,
     * in the same order the cell renderers draw their ticks.
     */
    static class ListTitles extends JLabel {
        public ListTitles() {
            visibleIcon = new ImageIcon(getClass().getResource("visible.gif"));
            activeIcon = new ImageIcon(getClass().getResource("active.gif"));
            lockedIcon = new ImageIcon(getClass().getResource("locked.gif"));
            printableIcon = new ImageIcon(getClass().getResource("printable.gif"));
            onlineIcon = new ImageIcon(getClass().getResource("online.gif"));
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        @Override
		public Dimension getPreferredSize() {
            return new Dimension(64, 16);
        }

        @Override
		public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Icons are placed from the right so they sit above the ticks drawn at the same
            // offsets in each row.
            int w = getSize().width;
            lockedIcon.paintIcon(this, g, w - 16, 0);
            visibleIcon.paintIcon(this, g, w - 32, 0);
            printableIcon.paintIcon(this, g, w - 48, 0);
            onlineIcon.paintIcon(this, g, w - 64, 0);
            activeIcon.paintIcon(this, g, w - 80, 0);
            // A dark line along the bottom pixel row separates the header from the list.
            int h = getSize().height - 1;
            g.setColor(Color.darkGray);
            g.drawLine(0, h, w, h);
        }

        @Override
		public String getToolTipText(MouseEvent event) {
            // Maps the pointer to a flag column counted from the right; e.g. width 64 and x 20
            // gives (64 - 20) / 16 = 2, the printable column. Any column past the fifth gives
            // null, so no tooltip shows.
            int x = (getSize().width - event.getX()) / 16;
            switch (x) {
            case 0:
                return "Layer is locked";
            case 1:
                return "Layer is visible";
            case 2:
                return "Layer is printable";
            case 3:
                return "Layer is online";
            case 4:
                return "Layer is the active layer";
            }
            return null;
        }

        private Icon visibleIcon;
        private Icon activeIcon;
        private Icon lockedIcon;
        private Icon printableIcon;
        private Icon onlineIcon;
    }

    /**
     * Draws each list row as the layer's name and icon, then paints a check mark in each flag
     * column whose flag is set.
     */
    static class LayerCellRenderer extends DefaultListCellRenderer {
        public LayerCellRenderer(LayerPanel layerPanel) {
            this.layerPanel = layerPanel;
            icon = new ImageIcon(getClass().getResource("layer.gif"));
            tickIcon = new ImageIcon(getClass().getResource("tick.gif"));
        }

        @Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
            // The layer is kept in a field because paintComponent, called later for this same
            // renderer, needs it to draw the ticks.
            layer = (Layer)value;
            super.getListCellRendererComponent(list, layer.getName(), index, isSelected, hasFocus);
            // Falls back to the generic layer icon when the layer has none or getIcon throws.
            try {
        	Icon layerIcon = layer.getIcon();
        	if ( layerIcon != null ) {
        	    setIcon(layerIcon);
        	}
        	else {
        	    setIcon(icon);
        	}
            }
            catch (Exception e) {
                setIcon(icon);
            }
            return this;
        }

        @Override
		public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension size = getSize();
            // The locked tick is drawn gray while the layer is online, matching the click handler,
            // which ignores lock toggles on online layers.
            paintTick(g, size.width - 16, layer.isLocked(), !layer.isOnline());
            paintTick(g, size.width - 32, layer.isVisible(), true);
            paintTick(g, size.width - 48, layer.isPrintable(), true);
            paintTick(g, size.width - 64, layer.isOnline(), true);
            // The active column is ticked only for the one layer the map reports as active.
            paintTick(g, size.width - 80, layer == layerPanel.map.getActiveLayer(), true);
        }

        /**
         * Draws a two-segment check mark with a 2-pixel stroke inside the 16-pixel column starting
         * at x; nothing is drawn when the flag is off.
         */
        private void paintTick(Graphics g, int x, boolean ticked, boolean enabled) {
            if (ticked) {
                g.setColor(enabled?Color.black : Color.gray);
                BasicStroke bs = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, null, 0f);
                ((Graphics2D)g).setStroke(bs);
                g.drawLine(x + 5, 9, x + 7, 11);
                g.drawLine(x + 7, 11, x + 13, 5);
            }
        }

        @Override
		public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = 200;
            return size;
        }

        private final LayerPanel layerPanel;
        private Icon icon;
        private Icon tickIcon;
        private Layer layer;
    }

    /**
     * Tree variant used only when layerTree is set; widens its preferred size to 250 pixels.
     */
    static class LayerTree extends JTree {
        public LayerTree(TreeModel model) {
            super(model);
        }

        @Override
		public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = 250;
            return size;
        }
    }

    /**
     * Tree-cell counterpart of LayerCellRenderer: layers get name, icon and ticks, while other
     * nodes such as the map or compound features render plainly with no ticks.
     */
    static class LayerTreeCellRenderer extends DefaultTreeCellRenderer {
        public LayerTreeCellRenderer(LayerPanel layerPanel) {
            this.layerPanel = layerPanel;
            icon = new ImageIcon(getClass().getResource("layer.gif"));
            tickIcon = new ImageIcon(getClass().getResource("tick.gif"));
        }

        @Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof Layer) {
                layer = (Layer)value;
                super.getTreeCellRendererComponent(tree, layer.getName(), isSelected, expanded, leaf, row, hasFocus);
                try {
                    Icon layerIcon = layer.getIcon();
                    if (layerIcon != null) {
                        setIcon(layerIcon);
                    } else {
                        setIcon(icon);
                    }
                } catch (Exception e) {
                    setIcon(icon);
                }
            }
            else {
                // Cleared so paintComponent skips the ticks for non-layer nodes rendered by this
                // shared renderer.
                layer = null;
                super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
            }
            return this;
        }

        @Override
		public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (layer != null) {
                // Measures from the tree's right edge rather than the cell's, since tree cells are
                // indented and vary in width, so the ticks line up under the header columns.
                int w = layerPanel.tree.getWidth() - getLocation().x;
                paintTick(g, w - 16, layer.isLocked(), !layer.isOnline());
                paintTick(g, w - 32, layer.isVisible(), true);
                paintTick(g, w - 48, layer.isPrintable(), true);
                paintTick(g, w - 64, layer.isOnline(), true);
                paintTick(g, w - 80, layer == layerPanel.map.getActiveLayer(), true);
            }
        }

        private void paintTick(Graphics g, int x, boolean ticked, boolean enabled) {
            if (ticked) {
                g.setColor(enabled?Color.black : Color.gray);
                BasicStroke bs = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, null, 0f);
                ((Graphics2D)g).setStroke(bs);
                g.drawLine(x + 5, 9, x + 7, 11);
                g.drawLine(x + 7, 11, x + 13, 5);
            }
        }

        @Override
		public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = 300;
            return size;
        }

        private final LayerPanel layerPanel;
        private Icon icon;
        private Icon tickIcon;
        private Layer layer;
    }

    /**
     * Exposes the map as the tree root, its layers as the root's children, and a compound
     * feature's contents as its children. No listeners are stored, so the tree is never notified
     * of changes to the map.
     */
    class MapTreeModel implements TreeModel {
        private Map map;

        public MapTreeModel(Map map) {
            this.map = map;
        }

        @Override
		public Object getRoot()
        {
            return map;
        }

        @Override
		public Object getChild(Object node, int index)
        {
            // Any other node type has no children, so null is returned.
            if (node != null && node instanceof CompoundFeature) {
                return ((CompoundFeature)node).getContents().elementAt(index);
            }
            else
            if (node != null && node instanceof Map) {
                return ((Map)node).getLayers().elementAt(index);
            }
            return null;
        }

        @Override
		public int getChildCount(Object node)
        {
            if (node instanceof CompoundFeature) {
                return ((CompoundFeature)node).getNumFeatures();
            }
            else
            if (node != null && node instanceof Map) {
                return ((Map)node).getLayers().size();
            }
            return 0;
        }

        @Override
		public boolean isLeaf(Object node)
        {
            // A node is a leaf exactly when it has no children, so an empty compound feature or a
            // map with no layers also counts as a leaf.
            return getChildCount(node) == 0;
        }

        @Override
		public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

        @Override
		public int getIndexOfChild(Object parent, Object child)
        {
            if (parent != null && parent instanceof CompoundFeature) {
                return ((CompoundFeature)parent).getContents().indexOf(child);
            } else
            if (parent != null && parent instanceof Map)
            {
                return ((Map)parent).getLayers().indexOf(child);
            }
            // -1 signals that the parent is neither a compound feature nor a map.
            return -1;
        }

        @Override
		public void addTreeModelListener(TreeModelListener l)
        {
        }

        @Override
		public void removeTreeModelListener(TreeModelListener l)
        {
        }
    };

    private JScrollPane scrollPane;
    protected JTree tree;
    /**
     * Chooses between the list and the tree view; selectedLayer and the click handler read it to
     * know which component holds the selection.
     */
    private boolean layerTree = false;
    private ListSelectionModel selectionModel;
    private JButton newButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    private JButton editButton;
    private JButton doneButton;

    public LayerPanel(Inspector inspector, MapController controller, Map map) {
        super(inspector, controller, map);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        list = new JList(map.getLayersModel());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        scrollPane.setColumnHeaderView(new ListTitles());
        add(scrollPane, BorderLayout.CENTER);
        list.setCellRenderer(new LayerCellRenderer(this));
        list.addMouseListener(new ClickAdapter(this));
        new DoubleClickAdapter(this, list);
        selectionModel = list.getSelectionModel();
        selectionModel.addListSelectionListener(this);
        // The tree's scroll pane is added to the same center slot, so it replaces the list's pane
        // in the layout.
        if (layerTree) {
            tree = new LayerTree(new MapTreeModel(map));
            tree.setCellRenderer(new LayerTreeCellRenderer(this));
            tree.addMouseListener(new ClickAdapter(this));
            new DoubleClickAdapter(this, tree);
            scrollPane = new JScrollPane(tree);
            scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
            scrollPane.setColumnHeaderView(new ListTitles());
            add(scrollPane, BorderLayout.CENTER);
        }
        JPanel panel;
        add(panel = new JPanel(), BorderLayout.SOUTH);
        panel.add(newButton = makeButton("New", "Create a new layer in the map", "/com/jhlabs/app/New24.gif"));
        panel.add(deleteButton = makeButton("Remove", "Remove this layer from the map", "Delete24.gif"));
        panel.add(upButton = makeButton("Back", "Send this layer one place back", "Up24.gif"));
        panel.add(downButton = makeButton("Forward", "Move this layer one place forward", "Down24.gif"));
        panel.add(editButton = makeButton("Edit", "Edit this layer's properties", "Properties24.gif"));
        // The Done button exists only when the inspector asks for it, so doneButton can stay null.
        if (inspector.needsDoneButton()) {
            panel.add(doneButton = makeButton("Done", "Hide this panel", "Close24.gif"));
        }
        // Selecting the first row fires valueChanged, which makes that layer active; the explicit
        // itemSelected call afterwards also sets the button states when the map has no layers and
        // no event fires.
        if (map.getLayersModel().size() > 0) {
            list.setSelectedIndex(0);
        }
        itemSelected();
    }

    public void setMap(Map map) {
        super.setMap(map);
        // Swaps in the new map's layer model, then selects and scrolls to its active layer.
        list.setModel(map.getLayersModel());
        list.setSelectedValue(map.getActiveLayer(), true);
    }

    /**
     * Returns the selected layer from whichever view is in use, or null when nothing is selected
     * or the selected tree node is not a layer.
     */
    private Layer selectedLayer() {
        if (layerTree) {
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                Object o = path.getLastPathComponent();
                if (o != null && o instanceof Layer) {
                    return (Layer)o;
                }
            }
            return null;
        }
        else {
            return (Layer)list.getSelectedValue();
        }
    }

    /**
     * Keeps the buttons consistent with the selection: Back needs a row above and Forward a row
     * below. With 3 layers and row 2 selected, index < 3 - 1 is false, so Forward is disabled. A
     * non-null selection also becomes the map's active layer.
     */
    private void itemSelected() {
        Layer layer = selectedLayer();
        if (layer != null) {
            int index = list.getLeadSelectionIndex();
            deleteButton.setEnabled(true);
            upButton.setEnabled(index > 0);
            downButton.setEnabled(index < map.getLayersModel().size() - 1);
            editButton.setEnabled(true);
            map.setActiveLayer(layer);
        }
        else {
            deleteButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }

    private void doNew() {
        MapApplication application = (MapApplication)controller.getApplication();
        Object[] possibleValues = application.getLayerTypes().toArray();
        // The first layer type is preselected; cancelling the dialog returns null and nothing is
        // created.
        Object selectedValue = JOptionPane.showInputDialog(application.getFrame(), "Choose a layer type:", "New Layer",
                                 JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[0]);
        if (selectedValue != null) {
            LayerType type = (LayerType)selectedValue;
            try
            {
                Layer layer = type.createLayer(application);
                map.addLayer(layer);
                map.setActiveLayer(layer);
                // Selects and scrolls to the last row, which fires valueChanged and refreshes the
                // buttons.
                int i = list.getModel().getSize() - 1;
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                map.repaint();
            }
            catch (Exception e) {
                e.printStackTrace();
                getToolkit().beep();
            }
        }
    }

    private void doDelete() {
        Layer layer = selectedLayer();
        if (layer != null) {
            int index = list.getLeadSelectionIndex();
            // Clears the map's selection inside a start/end update pair before the layer is
            // removed.
            map.startSelectionUpdate();
            map.deselectAll();
            map.endSelectionUpdate();
            map.removeLayer(layer);
            // The old row is kept if it still exists, else the new last row is used; e.g. removing
            // row 2 of 3 leaves size 1, so row 1 is selected. Removing the only layer gives -1.
            int size = list.getModel().getSize() - 1;
            index = (index <= size)?index : size;
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            // With no rows left no new selection is made, so itemSelected is called directly to
            // disable the buttons.
            if (index == -1) {
                itemSelected();
            }
            map.repaint();
        }
    }

    /**
     * Moves the selected layer one place toward the start of the list by removing it and
     * reinserting it one row earlier, then reselects it. It relies on the Back button being
     * enabled only when a layer is selected and its row is above 0.
     */
    private void doUp() {
        Layer layer = selectedLayer();
        int index = list.getLeadSelectionIndex();
        VectorListModel layers = map.getLayersModel();
        layers.removeElementAt(index);
        layers.insertElementAt(layer, index - 1);
        list.setSelectedIndex(index - 1);
        list.ensureIndexIsVisible(index - 1);
        map.repaint();
    }

    /**
     * Moves the selected layer one row toward the end, the mirror of doUp; it relies on the
     * Forward button being enabled only when a row below exists.
     */
    private void doDown() {
        Layer layer = selectedLayer();
        int index = list.getLeadSelectionIndex();
        VectorListModel layers = map.getLayersModel();
        layers.removeElementAt(index);
        layers.insertElementAt(layer, index + 1);
        list.setSelectedIndex(index + 1);
        list.ensureIndexIsVisible(index + 1);
        map.repaint();
    }

    private void doEdit() {
        // The busy cursor is shown while the edit dialog is built and displayed, and restored
        // afterwards.
        controller.busyCursor(true);
        Layer layer = selectedLayer();
        EditLayerDialog dialog = new EditLayerDialog(controller, layer);
        dialog.setVisible(true);
        controller.busyCursor(false);
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == deleteButton) {
            doDelete();
        } else
        if (source == newButton) {
            doNew();
        } else
        if (source == upButton) {
            doUp();
        } else
        if (source == downButton) {
            doDown();
        } else if (source == editButton || source == list) {
            doEdit();
        } else if (source == doneButton) {
            inspector.close();
        }
    }

    /**
     * Every list selection change, whether from the user or from code, goes through itemSelected.
     */
    @Override
	public void valueChanged(ListSelectionEvent e) {
        itemSelected();
    }

    /**
     * Toggles a layer flag when a press lands in one of the flag columns at the right of a row.
     */
    private static class ClickAdapter extends MouseAdapter {
        @Override
		public void mousePressed(MouseEvent e) {
            int index = layerPanel.list.locationToIndex(new Point(e.getX(), e.getY()));
            if (layerPanel.layerTree) {
                index = layerPanel.tree.getRowForLocation(e.getX(), e.getY());
            }
            if (index != -1) {
                Rectangle r = layerPanel.list.getCellBounds(index, index);
                if (layerPanel.layerTree) {
                    r = layerPanel.tree.getRowBounds(index);
                }
                // The flag is changed on the selected layer, not read from the row under the
                // pointer.
                Layer layer = layerPanel.selectedLayer();
                if (layer != null) {
                    // Flag columns are 16 pixels wide, counted from the right edge
                    int x = (r.x + r.width - e.getX()) / 16;
                    if (layerPanel.layerTree) {
                        x = (layerPanel.tree.getWidth() - e.getX()) / 16;
                    }
                    switch (x) {
                    case 0:
                        // Locking is ignored while the layer is online, the same case in which the
                        // lock tick is drawn gray.
                        if (!layer.isOnline()) {
                            layer.setLocked(!layer.isLocked());
                        }
                        break;
                    case 1:
                        layer.setVisible(!layer.isVisible());
                        // Only the visibility change repaints the map, since it changes what the
                        // map draws.
                        layerPanel.map.repaint();
                        break;
                    case 2:
                        layer.setPrintable(!layer.isPrintable());
                        break;
                    case 3:
                        layer.setOnline(!layer.isOnline());
                        break;
                    case 4:
                        layerPanel.map.setActiveLayer(layer);
                        layerPanel.list.repaint();
                        break;
                    }
                    // Flag changes in columns 0 to 3 mark the row as changed so the list repaints
                    // it; making a layer active repaints the whole list instead, because the old
                    // active row loses its tick too.
                    if (x <= 3) {
                        VectorListModel model = (VectorListModel)layerPanel.list.getModel();
                        model.contentsChanged(index, index);
                    }
                }
            }
        }

        ClickAdapter(LayerPanel layerPanel) {
    	this.layerPanel = layerPanel;
        }

        private final LayerPanel layerPanel;
    }
}
