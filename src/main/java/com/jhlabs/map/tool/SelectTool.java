/*
 * Handles selection and moving of features on the map view. A press on a feature selects it, a
 * press on a selected path's handle selects that point, and a press with shift held toggles
 * selection. A press on empty space starts a rubber-band rectangle instead. Once a press leads to
 * moving, drag and release are passed to MoveTool; otherwise doDrag draws the rectangle and
 * doEndDrag selects what falls inside it. Each change to the selection is wrapped in
 * startSelectionUpdate/endSelectionUpdate.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Feature;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.Tool;
import com.jhlabs.map.geom.Path;

import java.awt.Rectangle;
import java.util.Enumeration;

/**
 *  This tool draws a rectangle on the view and selects the features of the
 *  active layer found in it. Clicking on a feature selects and moves it.
 *
 *  if the shift key is pressed, selections are extended.
 *
 */
public class SelectTool extends MoveTool {
	/**
	 * State set on each press: moving means MoveTool handles the drag, dragging means a drag is
	 * under way, and extend records whether shift was held.
	 */
	private boolean dragging = false, moving = false, extend = false;

	public boolean doStartDrag() {
		Map map = view.getMap();

		moving = false;
		dragging = false;
		extend = event.isShiftDown();
		this.hitInfo = null;
		Feature feature = view.findFeature(currX, currY);

		view.showPosition(currX, currY);
		if (feature != null) {
			// A second click at the exact spot of the last one goes to the feature's double-click
			// handler, and no drag starts.
			if (event.getClickCount() == 2 && currX == lastX && currY == lastY) {
				feature.doubleClick(view);
				return false;
			}
			if (!feature.isSelected()) {
				// feature not selected
				map.startSelectionUpdate();
				// For a feature that is not yet selected, the toggle expression always gives true.
				// Without shift, all other selections are also dropped.
				map.selectObject(feature, extend ? !feature.isSelected() : true, !extend);
				map.endSelectionUpdate();
				// If MoveTool refuses the drag, this tool refuses it as well, and both flags stay
				// false.
				if (super.doStartDrag() == false)
					return false;
				dragging = true;
				moving = true;
			} else {
				// is currently selected...
				hitInfo = feature.hitTest(currX, currY, view);
				if (hitInfo != null) {
					// there is a handle handy
					if (hitInfo.handle > 0 && feature.getGeometry() instanceof Path) {
						Path path = (Path)feature.getGeometry();
						// A handle number above zero maps to a path point index one lower, so
						// handle 3 is point 2.
						boolean selected = path.isSelected(hitInfo.handle - 1);
						// With shift, the point's selection is toggled. Without shift, other
						// points are cleared only when this point was not already selected, so a
						// multi-point selection survives a press on one of its points.
						path.selectPoint(hitInfo.handle - 1, extend ? !selected : true, selected ? false : !extend);
						map.startSelectionUpdate();
						map.repaintSelection(feature);
						map.endSelectionUpdate();
					} else {
						// With shift, a press on a selected feature away from any point handle
						// removes the feature from the selection; the move still begins below.
						if (extend) {
							map.startSelectionUpdate();
							map.selectObject(feature, false, false);
							map.endSelectionUpdate();
						}
					}
					if (super.doStartDrag() == false)
						return false;
					dragging = true;
					moving = true;
				} else if (extend) {
					// the hit test failed
					map.startSelectionUpdate();
					map.selectObject(feature, false, false);
					map.endSelectionUpdate();
				} else {
					if (super.doStartDrag() == false)
						return false;
					dragging = true;
					moving = true;
				}
			}

		} else {
			// no feature under the pointer: start a selection rectangle
			if (!extend) {
				map.startSelectionUpdate();
				map.deselectAll();
				map.endSelectionUpdate();
			}
			// The rectangle path needs the drawing context created here; doEndDrag disposes it.
			createGraphics();
			dragging = true;
		}
		return true;
	}

	public void doDrag(boolean erase) {
		if (moving) {
			super.doDrag(erase);
		} else {
			if (!erase) {
				view.showPosition(currX, currY);
			}
			if (dragging) {
				Rectangle r = getCurrentRectangleDevice();

				// Without XOR drawing, an erase pass restores the saved pixels. With XOR drawing,
				// drawing the same rectangle again removes it.
				if (!useXorDrawing && erase) {
					restoreArea(r.x, r.y, r.width, r.height);
				} else {
					drawRect(r.x, r.y, r.width, r.height);
				}
			}
		}
	}

	public void doEndDrag() {
		view.showPosition(currX, currY);
		if (moving) {
			super.doEndDrag();
		} else {
			// A press on empty space with no real drag selects nothing more, although the deselect
			// at press time still applies.
			if (dragging && dragged) {
				Map map = view.getMap();
				Layer layer = view.getMap().getActiveLayer();

				graphics.dispose();
				graphics = null;
				if (layer != null) {
					map.startSelectionUpdate();
					Rectangle r = getCurrentRectangleDevice();
					Enumeration e = layer.findFeaturesIn(r, view);
					// Only the first feature found may clear the earlier selection. For example,
					// with A, B and C inside the rectangle, A replaces the old selection and B and
					// C are added to it.
					boolean deselectOthers = !extend;

					while (e.hasMoreElements()) {
						Feature feature = (Feature)e.nextElement();

						map.selectObject(feature, extend ? !feature.isSelected() : true, deselectOthers);
						if (feature.isSelected() && feature.getGeometry() instanceof Path) {
							Path path = (Path)feature.getGeometry();

							// Point selection uses the rectangle in map coordinates, while finding
							// features uses device coordinates.
							path.selectPointsIn(getCurrentRectangle(), true);
							map.repaintSelection(feature);
						}
						deselectOthers = false;
					}
					map.endSelectionUpdate();
				}
			}
		}
	}

	public String getToolTipText() {
		return "Selection tool";
	}
}
