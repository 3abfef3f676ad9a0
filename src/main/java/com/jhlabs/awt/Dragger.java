package com.jhlabs.awt;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Turns mouse press, drag and release events into the start, drag and end steps of a drag
 * gesture, which subclasses handle by overriding doStartDrag, doDrag and doEndDrag.
 * <p>
 * A press sets start and current to the pointer (last keeps the previous current position) and
 * calls doStartDrag; if that returns false the rest of the gesture is ignored. Each drag calls
 * doDrag(true) to erase what the previous doDrag(false) drew (only once something was drawn),
 * moves current to the pointer (last keeps the old one), sets dragged and calls doDrag(false).
 * A release erases the last drawing, moves current to the pointer and calls doEndDrag, also for
 * a click without any drag.
 */
public class Dragger implements MouseListener, MouseMotionListener {
	protected int startX, startY;
	protected int currX, currY;
	protected int lastX, lastY;
	/**
	 * The latest event of the gesture.
	 */
	protected MouseEvent event;
	/**
	 * Whether the pointer was dragged since the press.
	 */
	protected boolean dragged;
	private boolean active;

	public boolean doStartDrag() {
		return true;
	}

	/**
	 * Draws the drag feedback at the current position, or erases it when erase is true.
	 */
	public void doDrag(boolean erase) {
	}

	public void doEndDrag() {
	}

	public void mousePressed(MouseEvent e) {
		event = e;
		lastX = currX;
		lastY = currY;
		startX = currX = e.getX();
		startY = currY = e.getY();
		dragged = false;
		active = doStartDrag();
	}

	public void mouseDragged(MouseEvent e) {
		if (!active)
			return;
		event = e;
		if (dragged)
			doDrag(true);
		lastX = currX;
		lastY = currY;
		currX = e.getX();
		currY = e.getY();
		dragged = true;
		doDrag(false);
	}

	public void mouseReleased(MouseEvent e) {
		if (!active)
			return;
		active = false;
		event = e;
		if (dragged)
			doDrag(true);
		lastX = currX;
		lastY = currY;
		currX = e.getX();
		currY = e.getY();
		doEndDrag();
	}

	/**
	 * Moving without a button down is no part of a drag.
	 */
	public void mouseMoved(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
