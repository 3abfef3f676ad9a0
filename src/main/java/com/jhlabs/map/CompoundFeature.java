/*
 * Groups child features into one feature that forwards painting, ghosting and transforms to each
 * child and writes them out as a "group" object. Children live in a lazily created Vector that is
 * null while the group is empty, and getFeatures hides that behind an empty enumeration. The
 * bounding box is cached in bounds; adding, removing, replacing or transforming children and
 * restoring a memento clear it, so getBounds recomputes it from the children on next use.
 */
package com.jhlabs.map;

import com.jhlabs.util.NullEnumeration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

public class CompoundFeature extends BasicFeature
{
	static final long serialVersionUID = 1443366902060846916L;

	protected transient Vector children;
	protected transient Rectangle2D bounds;

	/**
	 * Undo snapshot of the children list; saveState keeps a shallow copy and leaves state null
	 * when there are no children.
	 */
	class CFMemento implements Memento
	{
		private Vector state;

		public void saveState()
		{
			if (children != null)
				state = (Vector)children.clone();
		}

		/**
		 * Swaps the live and saved lists rather than copying, so a second restore brings back the
		 * list that was live before the first; bounds is cleared because the children changed.
		 */
		public void restoreState()
		{
			Vector t = children;
			children = state;
			state = t;
			bounds = null;
		}
	}

	public CompoundFeature()
	{
		super(null);
	}

	public Object clone()
	{
		CompoundFeature feature = (CompoundFeature)super.clone();
		if (children != null)
			feature.children = (Vector)children.clone();
		return feature;
	}

	public void paint(Graphics2D g, MapPainter view, Color overrideColor)
	{
		paint(g, view, style, overrideColor);
	}

	public void paint(Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor)
	{
		Rectangle2D r = view.getViewBounds();
		for (Enumeration e = getFeatures(); e.hasMoreElements(); )
		{
			Feature feature = (Feature)e.nextElement();
			// Skips a child whose style is set and hidden, or whose bounds miss the view; && binds
			// tighter than ||, so the bounds test applies to every child.
			if (feature.getStyle() != null && !feature.getStyle().visible || !r.intersects(feature.getBounds()))
				continue;
			feature.paint(g, view, overrideColor);
		}
	}

	public void ghost(Graphics2D g, MapPainter view, AffineTransform t, int handle)
	{
		for (Enumeration e = getFeatures(); e.hasMoreElements(); )
		{
			Feature feature = (Feature)e.nextElement();
			feature.ghost(g, view, t, handle);
		}
	}

	public void transform(AffineTransform t, int handle)
	{
		for (Enumeration e = getFeatures(); e.hasMoreElements(); )
		{
			Feature feature = (Feature)e.nextElement();
			feature.transform(t, handle);
		}
		bounds = null;
	}

	public Point2D getReferencePoint()
	{
		return null;
	}

	public boolean isOnline()
	{
		return false;
	}

	public void addFeature(Feature feature)
	{
		if (children == null)
			children = new Vector();
		children.add(feature);
		feature.setParent(this);
		bounds = null;
	}

	public void removeFeature(Feature feature)
	{
		children.remove(feature);
		feature.setParent(null);
		bounds = null;
	}

	public void removeAllFeatures()
	{
		if (children != null)
		{
			for (Enumeration e = getFeatures(); e.hasMoreElements(); )
			{
				Feature feature = (Feature)e.nextElement();
				feature.setParent(null);
			}
			children.removeAllElements();
			// Set to null so getFeatures and getNumFeatures report the group as empty.
			children = null;
		}
		bounds = null;
	}

	/**
	 * The given Vector is used as is, not copied, and every child in it is given this group as
	 * parent.
	 */
	public void setContents(Vector c)
	{
		children = c;
		for (Enumeration e = getFeatures(); e.hasMoreElements(); )
		{
			Feature feature = (Feature)e.nextElement();
			feature.setParent(this);
		}
		bounds = null;
	}

	public Vector getContents()
	{
		return children;
	}

	/**
	* Sets the children directly, without updating their parents or the bounds.
	*/
	public void setFeatures(Vector c)
	{
		children = c;
	}

	public Enumeration getFeatures()
	{
		if (children == null)
			return new NullEnumeration();
		else
			return children.elements();
	}

	public int getNumFeatures()
	{
		if (children == null) return 0;
		return children.size();
	}

	/**
	* Set the bounds of this compound feature.
	*/
	public void setBounds(Rectangle2D r)
	{
		bounds = r;
	}

	public Rectangle2D getBounds()
	{
		if (bounds == null)
			bounds = calculateBoundingBox();
		return bounds;
	}

	/**
	 * Also stores the result in bounds, so callers and getBounds see the same cached box.
	 */
	protected Rectangle2D calculateBoundingBox()
	{
		bounds = Map.calculateBoundingBox(getFeatures());
		return bounds;
	}

	public Memento getMemento()
	{
		return new CFMemento();
	}

	public void write(MapWriter out)
	{
		out.startObject("group");
		writeAttributes(out);
		writeContents(out);
		out.endObject();
	}

	public void writeContents(MapWriter out)
	{
		out.writeList("contents", getFeatures());
	}

	public String getType()
	{
		return "Group";
	}
}
