/*
 * Builds a buffer zone from a radius the user enters in the map's units. BufferTask unions a
 * circle around each point feature and, for each path, circles at every flattened vertex plus
 * rectangles of half-width radius along every segment. The union becomes one new closed
 * PathFeature in the active layer with the current style, and the source features are left in
 * place.
 */
package com.jhlabs.map.action;

import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.AddRemoveTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.UnitTextField;
import com.jhlabs.map.geom.DCircleCR;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BufferAction extends MapAction {
	private int operation;

	public BufferAction() {
		super("createBuffer", null, "BufferAction.gif");
		putValue(SHORT_DESCRIPTION, "Create Buffer...");
		putValue(LONG_DESCRIPTION, "Create a buffer zone around selected features.");
	}

	public boolean isEnabled() {
		Map map = getMap();
		if (map != null && map.numSelected() > 0) {
			Layer layer = map.getActiveLayer();
			return layer != null && !layer.isLocked();
		} else
			return false;
	}

	public void actionPerformed(ActionEvent e) {
		Map map = getMap();
		RadiusPanel panel = new RadiusPanel(this, map);
		int result = JOptionPane.showConfirmDialog(getFrame(), panel, "Create Buffer", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			try {
				// A NumberFormatException from reading the field skips the task and only beeps, so
				// the map is unchanged.
				double distance = panel.radiusText.getValue();
				getDocument().doTask(new BufferTask(this, getMap(), distance));
			} catch (NumberFormatException ex) {
				getFrame().getToolkit().beep();
			}
		}
	}

	static class RadiusPanel extends JPanel {
		private final BufferAction action;
		UnitTextField radiusText;

		public RadiusPanel(BufferAction action, Map map) {
			this.action = action;
			SuperGridLayout layout;
			setLayout(layout = new SuperGridLayout(2, 2, 0, 4, 0, 0));
			layout.setColWeight(1, 1);
			add(new JLabel("Radius:", SwingConstants.RIGHT));
			radiusText = new UnitTextField(map.getUnits());
			add(radiusText);
			// The field starts at a radius of 1 map unit.
			radiusText.setValue(1.0);
		}
	}

	static class BufferTask extends AddRemoveTask {
		private final BufferAction action;
		private double radius;

		public BufferTask(BufferAction action, Map map, double radius) {
			super(map);
			this.action = action;
			this.radius = radius;
		}

		/**
		 * startTask and endTask bracket the addFeature call, as the AddRemoveTask base expects.
		 */
		public void doTask() {
			startTask();

			// Curves are flattened to within a twentieth of the radius, e.g. radius 5 gives
			// flatness 0.25, so circle accuracy scales with the buffer size.
			float flatness = (float)(radius/20);
			Layer layer = map.getActiveLayer();
			FeatureStyle style = map.getCurrentStyle();

			// Union of circles around every vertex and rectangles along every segment
			Area result = new Area();
			Enumeration e = map.selectedObjects();
			while (e.hasMoreElements()) {
				Shape shape = ((Feature)e.nextElement()).getGeometry();
				// Features whose geometry is neither a DPoint nor a Path add nothing to the
				// buffer.
				if (shape instanceof DPoint) {
					DPoint point = (DPoint)shape;
					Path path = new Path();
					path.append(new DCircleCR(point.x, point.y, radius).getPathIterator(null, flatness), false);
					result.add(new Area(path));
				} else if (shape instanceof Path) {
					Path path = (Path)shape;
					double coords[] = new double[6];
					double sx = 0, sy = 0, x, y, px = 0, py = 0, dx, dy;
					PathIterator pi = shape.getPathIterator(null, flatness);
					while (!pi.isDone()) {
						switch (pi.currentSegment(coords)) {
						// A move starts a new subpath: its point is stored both as the subpath
						// start and as the previous vertex, and it gets its own circle.
						case PathIterator.SEG_MOVETO:
							sx = px = coords[0];
							sy = py = coords[1];
							Path ncircle = new Path();
							ncircle.append(new DCircleCR(px, py, radius).getPathIterator(null, flatness), false);
							result.add(new Area(ncircle));
							break;
						// Falls through to SEG_LINETO with the subpath start as the end point, so
						// the closing segment is buffered like any other segment.
						case PathIterator.SEG_CLOSE:
							coords[0] = sx;
							coords[1] = sy;
						case PathIterator.SEG_LINETO:
							x = coords[0];
							y = coords[1];
							Path circle = new Path();
							circle.append(new DCircleCR(x, y, radius).getPathIterator(null, flatness), false);
							result.add(new Area(circle));
							// (dx, dy) is not a step but an offset of length radius perpendicular
							// to the segment, with mags the segment length. E.g. (0,0) to (4,0)
							// with radius 1 gives dx 0 and dy 1, so the rectangle spans y = -1 to
							// 1.
							double mags = MapMath.distance(y-py, x-px);
							dx = radius*(y-py)/mags;
							dy = radius*(x-px)/mags;
							Path npath = new Path();
							npath.moveTo(px-dx, py+dy);
							npath.lineTo(x-dx, y+dy);
							npath.lineTo(x+dx, y-dy);
							npath.lineTo(px+dx, py-dy);
							npath.closePath();
							result.add(new Area(npath));

							// The end point becomes the start of the next segment; after a close,
							// that is the subpath start.
							px = coords[0];
							py = coords[1];
							break;
						}
						pi.next();
					}
				}
			}

			// The accumulated Area is turned back into one closed Path for the new feature.
			Path path = new Path(result);
			path.setClosed(true);
			addFeature(layer, new PathFeature(path, style));

			endTask();
		}

	    public String getPresentationName() {
		    return "Create Buffer";
	    }
	}
}
