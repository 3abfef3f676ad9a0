package com.jhlabs.swing;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model that is a live view of a Vector: changes made through the model go to the Vector
 * and are reported to the model's listeners.
 */
public class VectorListModel extends AbstractListModel {
	private Vector delegate;

	public VectorListModel(Vector delegate) {
		this.delegate = delegate;
	}

	/**
	 * Makes the model show another Vector.
	 */
	public void setDelegate(Vector delegate) {
		int oldSize = this.delegate.size();
		this.delegate = delegate;
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		if (delegate.size() > 0)
			fireIntervalAdded(this, 0, delegate.size() - 1);
	}

	public int getSize() {
		return delegate.size();
	}

	public Object getElementAt(int index) {
		return delegate.elementAt(index);
	}

	public int size() {
		return delegate.size();
	}

	public Object elementAt(int index) {
		return delegate.elementAt(index);
	}

	public Object firstElement() {
		return delegate.firstElement();
	}

	public Enumeration elements() {
		return delegate.elements();
	}

	public void addElement(Object o) {
		delegate.addElement(o);
		fireIntervalAdded(this, delegate.size() - 1, delegate.size() - 1);
	}

	/**
	 * Adds all the elements of e at the end.
	 */
	public void add(Enumeration e) {
		int first = delegate.size();
		while (e.hasMoreElements())
			delegate.addElement(e.nextElement());
		if (delegate.size() > first)
			fireIntervalAdded(this, first, delegate.size() - 1);
	}

	public void insertElementAt(Object o, int index) {
		delegate.insertElementAt(o, index);
		fireIntervalAdded(this, index, index);
	}

	public boolean removeElement(Object o) {
		int index = delegate.indexOf(o);
		if (index < 0)
			return false;
		removeElementAt(index);
		return true;
	}

	public void removeElementAt(int index) {
		delegate.removeElementAt(index);
		fireIntervalRemoved(this, index, index);
	}

	/**
	 * Tells listeners that the elements from index0 to index1 have changed in place.
	 */
	public void contentsChanged(int index0, int index1) {
		fireContentsChanged(this, index0, index1);
	}
}
