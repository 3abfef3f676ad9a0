/*
 * Provides a tooltip only; releasing a drag does nothing.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Tool;

public class RotateViewTool extends Tool {

    public void doEndDrag() {
    }

	public String getToolTipText() {
		return "View rotation tool";
	}
}
