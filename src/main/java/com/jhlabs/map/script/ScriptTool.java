/*
 * Map tool that lets a script take part in a mouse drag. startDrag is called on the script when
 * the drag begins, and a line or rectangle outline follows the pointer while it moves. When the
 * drag ends, endDrag is called with the start and current points. A tool set up as temporary first
 * puts the previous tool back on the view, before the script runs.
 */
package com.jhlabs.map.script;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.This;

import com.jhlabs.io.NullInputStream;
import com.jhlabs.map.Map;
import com.jhlabs.map.Tool;
import com.jhlabs.map.tool.DrawingTool;

import java.io.File;

import javax.swing.ImageIcon;

class ScriptTool extends DrawingTool {
	public static final int DRAW_LINE = 0;
	public static final int DRAW_RECTANGLE = 1;
	/**
	 * DRAW_LINE draws a line from the start point; any other value draws a rectangle.
	 */
	private int drawType;
	private This handler;
	private Tool oldTool;

	public ScriptTool(This handler, String name, String iconPath, int drawType) {
		this.handler = handler;
		this.drawType = drawType;
        try {
			setIcon(new ImageIcon(getClass().getResource(iconPath)));
        } catch (NullPointerException e) {
            if (new File(iconPath).exists())
				setIcon(new ImageIcon(iconPath));
            else
				setIcon(new ImageIcon(getClass().getResource("Script24.gif")));
        }
	}

	public void setTemporaryTool(Tool oldTool) {
		this.oldTool = oldTool;
	}

	public boolean doStartDrag() {
		invokeMethod("startDrag", new Object[] {getApplication(), event, view});
		createGraphics();
		return true;
	}

	public void doDrag(boolean fixed) {
		if (event.isShiftDown())
			constrainToSquare();
		if (!fixed)
			view.showPosition(currX, currY);
		if (graphics == null)
			return;
		// The rectangle's corner takes the smaller coordinate on each axis and its size the
		// absolute difference, so dragging up or left still works. For example, start (10,20) and
		// current (4,30) draw at (4,20) with size 6x10.
		if (drawType == DRAW_LINE)
			graphics.drawLine(startX, startY, currX, currY);
		else
			graphics.drawRect(Math.min(startX, currX), Math.min(startY, currY), Math.abs(currX-startX), Math.abs(currY-startY));
	}

	private void invokeMethod(String methodName, Object[] args) {
        try {
			Map map = view.getMap();
			// Binds console, out, view and map in the handler's namespace before the call, so the
			// script method can use them as variables.
			Interpreter interpreter = new Interpreter(new NullInputStream(), System.out, System.out, false, handler.getNameSpace());
			interpreter.set("console", System.out);
			interpreter.set("out", System.out);
			interpreter.set("view", view);
			interpreter.set("map", map);
			handler.invokeMethod(methodName, args);
        } catch (EvalError ex) {
			ScriptingExtension.reportError(ex);
        }
    }

	public void doEndDrag() {
		// Restoring the old tool comes before the script call, so the view is back to normal even
		// when the script fails.
		if (oldTool != null)
			view.setTool(oldTool);
		invokeMethod("endDrag", new Object[] {getApplication(), event, view, getStartPoint(), getCurrentPoint(), new Boolean(false)});
	}

    public String getHelpText() {
		return "Script tool";
    }

	public String getToolTipText() {
		return "Script tool";
	}
}
