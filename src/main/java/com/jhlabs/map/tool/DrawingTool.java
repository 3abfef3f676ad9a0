/*
 * Base for tools that edit the active layer: a drag may start only when the view is writable and
 * the active layer exists, is neither locked nor online, and is a FeatureLayer. doStartDrag
 * reports the first failed check with a beep and a message, while isEnabled applies the same
 * checks silently.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Tool;
import com.jhlabs.map.layer.FeatureLayer;

public class DrawingTool extends Tool {
	public boolean doStartDrag() {
		Layer layer = view.getMap().getActiveLayer();
		if ( view.isReadOnly() ) {
			view.getToolkit().beep();
			view.showMessage( "You can't edit this view" );
			return false;
		}
		if ( layer == null ) {
			view.getToolkit().beep();
			view.showMessage( "There is no active layer to edit" );
			return false;
		}
		if ( layer.isLocked() || layer.isOnline() ) {
			view.getToolkit().beep();
			view.showMessage( "The active layer is locked" );
			return false;
		}
		if ( ( layer instanceof FeatureLayer ) == false ) {
			view.getToolkit().beep();
			view.showMessage( "The active layer is not a drawing layer" );
			return false;
		}
		// Graphics are created only once every check passes, so code that runs after a true return
		// can draw.
		createGraphics();
		return true;
	}

	public boolean isEnabled() {
		Layer layer = view.getMap().getActiveLayer();
		if ( view.isReadOnly() )
			return false;
		if ( layer == null )
			return false;
		if ( layer.isLocked() || layer.isOnline() )
			return false;
		if ( ( layer instanceof FeatureLayer ) == false )
			return false;
		return true;
	}
}
