package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class defines a window of a map.
 * 
 */
public class MapWindow extends DocumentWindow implements DropTargetListener {
	private MapView				view;
	private JPanel				leftPanel;
	private Inspector			inspector;
	private JProgressBar		progressBar;

	/**
	 * Sets up a map window containing the map view and optional inspector panel
	 * 
	 * @param document
	 *            the document (map)
	 * @param controller
	 *            the controller (the MapController in this example)
	 */
	public MapWindow(MapDocument document, MapController controller, Object args) {
		// Assumes the document's application is a MapApplication; any other application fails with
		// a ClassCastException.
		super(document, controller);
		Map map = document.getMap();
		MapApplication application = (MapApplication)document.getApplication();
		ToolBox toolBox = application.getToolBox();
		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		getContentPane().add(leftPanel, BorderLayout.WEST);

		inspector = new Inspector(controller, map);
		leftPanel.add(inspector, BorderLayout.CENTER);
		// The inspector starts hidden unless the property saved by toggleInspector says "true".
		inspector.setVisible(application.getBooleanProperty("map.interface.layersVisible", false));
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		statusBar.add(progressBar);
		statusLabel.setForeground(Color.black);
		statusLabel.setFont(FontFactory.getFont("SansSerif", Font.PLAIN, 12));

		// With "left", the tool box gets its own panel at the east edge of the left panel, beside
		// the inspector. Any other value uses the window's tool bar.
		if (application.getProperty("map.interface.toolBar", "top").equals("left")) {
			JPanel tbp = new JPanel();
			toolBox = application.makeToolBox(tbp, true);
			leftPanel.add(tbp, BorderLayout.EAST);
		} else
			toolBox = application.makeToolBox(toolBar, false);

		view = application.createMapView(document, controller, this, args);
		getContentPane().add(view, BorderLayout.CENTER);
		
		// Drops on the map view are handled by this window's DropTargetListener methods, for copy
		// actions only.
		view.setDropTarget(new DropTarget(view, DnDConstants.ACTION_COPY, this));
		controller.linkToolMenu(getMenuBar(), toolBox);
		view.setToolBox(toolBox);

		Dimension screenSize = getJFrame().getToolkit().getScreenSize();
		// Fills the screen less a fixed margin; a 1920x1080 screen gives a 1904x1034 window.
		setSize(screenSize.width - 16, screenSize.height - 46);
		view.setBackground(map.getBackgroundColor());
		view.requestFocus();

		// notify the app that the view was opened
		application.onOpenMapView(view);
	}

	public void setDocument(Document document) {
		super.setDocument(document);
		// The document must be a MapDocument, or this cast throws.
		MapDocument mapDocument = (MapDocument)document;
		view.setDocument(mapDocument);
		inspector.setMap(mapDocument.getMap());
	}

	/**
	 * returns the MapView object displayed in this window
	 */
	public MapView getMapView() {
		return view;
	}

	public JPanel getLeftPanel() {
		return leftPanel;
	}

	protected String getWindowTitle() {
		// view is null until the constructor assigns it and again after dispose, so the title then
		// falls back to the superclass.
		if (view != null && view.isOverview()) {
			return getDocument().getTitle() + " - Overview";
		}
		return super.getWindowTitle();
	}

	/**
	 * Shows or hides the inspector
	 */
	public void toggleInspector() {
		// The flag is set on the view before the inspector's visibility changes the layout and so
		// the view's size.
		view.temporaryResize = true;
		inspector.setVisible(!inspector.isVisible());
		inspector.revalidate();
		MapApplication application = (MapApplication)getDocument().getApplication();
		// Saved as the text "true" or "false", which the constructor reads back for the next
		// window.
		application.setProperty("map.interface.layersVisible", inspector.isVisible() ? "true" : "false");
	}

	public void dragEnter(DropTargetDragEvent e) {
		System.out.println("window dragEnter");

		// does window fulfill desired flavour?
		DataFlavor[] df = e.getCurrentDataFlavors();

		// The drag is accepted only if a file list is offered.
		for (int i = 0; i < df.length; i++) {
			if (df[i].isFlavorJavaFileListType()) {
				// accept and return
				e.acceptDrag(DnDConstants.ACTION_COPY);
				return;
			}
		}
		e.rejectDrag();
	}

	public void dragOver(DropTargetDragEvent e) {
		e.acceptDrag(DnDConstants.ACTION_COPY);
	}

	public void dragScroll(DropTargetDragEvent e) { }

	/**
	 * called if current Drag leaves window
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	public void dropActionChanged(DropTargetDragEvent dsde) { }

	/**
	 * this method is called if drop occured over this window
	 */
	public void drop(DropTargetDropEvent e) {
		// The drop must be accepted before getTransferData is called on the transferable.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = e.getTransferable();
		// try to determine data flavor
		DataFlavor[] df = e.getCurrentDataFlavors();
		try {
			// test all flavours and react if one fit
			for (int i = 0; i < df.length; i++) {
				if (df[i].isFlavorJavaFileListType()) {
					// we got filenames or directories
					// we don't know which - just import them
					// into this Map
					((MapController)getDocument().getController()).importFiles(((MapDocument)getDocument())
							.getMap(), (Collection)transferable.getTransferData(df[i]));
					// Only the first file-list flavor is imported.
					break;
				}
			}
		} catch (Exception ex) {
			// Import failures are printed and not rethrown.
			ex.printStackTrace();
		} finally {
			try {
				// Runs in finally so the drag operation always ends, even when the import threw.
				e.getDropTargetContext().dropComplete(true);
			} catch (Exception ex) {}
		}
	}

	/**
	 * disposes of the map window cleanly
	 */
	public void dispose() {
		// notify the application
		MapApplication application = MapApplication.getInstance();
		// The application is notified while the view is still live, before it is disposed and
		// cleared.
		application.onCloseMapView(view);

		view.dispose();
		view = null;
		super.dispose();
	}

	public void finalize() {
		if (Application.debugLevel > 0)
			System.out.println("map window finalize");
	}

	/**
	 * updates the progress bar
	 */
	public void showProgress(int percentage) {
		// Skips the repaint when the value has not changed.
		if (progressBar != null && percentage != progressBar.getValue()) {
			progressBar.setValue(percentage);
			// While the application is painting, the bar is drawn on a Graphics from getGraphics,
			// which must be disposed here. Otherwise paintImmediately repaints the whole bar.
			if (application.inPaint) {
				Graphics g = progressBar.getGraphics();
				if (g != null) {
					progressBar.paint(g);
					g.dispose();
				}
			} else
				progressBar.paintImmediately(new Rectangle(progressBar.getSize()));
		}
	}
}
