/*
 * Shows a StyleCustomizer for one FeatureStyle of a Map, with Apply, OK and Close buttons.
 * editStyle must be called first to set the map and style and to record the style's current code.
 * Each Apply or OK pushes the customizer's edits into the style, re-indexes the style in the map
 * under its old code, and repaints the map. Close hides the dialog without applying.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A dialog with a style customizer.
 *
 * @see StyleCustomizer
 */

public class EditStyleDialog extends AppDialog implements ActionListener {

		/* Instance Variables -------------------------------------------------- */

	private Frame frame;
	private Map map;
    private FeatureStyle style;
	private JButton applyButton;
	private JButton okButton;
    private JButton cancelButton;
	private StyleCustomizer customizer;

	/**
	 * Holds the style's code as it was when the map last indexed it, so that indexStyle can find
	 * the old entry after the customizer changes the code.
	 */
	private Object oldCode;


		/* Constructor --------------------------------------------------------- */

	public EditStyleDialog( Frame frame ) {
		super( frame, "Feature Style", true );

		this.frame = frame;

		getContentPane().setLayout( new BorderLayout() );

		getContentPane().add( customizer = new StyleCustomizer(), BorderLayout.CENTER );

		JPanel panel;
		getContentPane().add( panel = new JPanel(), BorderLayout.SOUTH );
		panel.add( applyButton = new JButton( "Apply" ) );
		panel.add( okButton = new JButton( "OK" ) );
		panel.add( cancelButton = new JButton( "Close" ) );

		applyButton.addActionListener( this );
		okButton.addActionListener( this );
		cancelButton.addActionListener( this );

		pack();
	}

	public void editStyle( Map map, FeatureStyle style ) {
		this.map = map;
		this.style = style;
		// The code is captured before the customizer can change it.
		oldCode = style.getCode();
		customizer.setObject( style );
	}

	private void doOK() {
		applyChanges();
    	this.setVisible( false );
	}

	public void applyChanges() {
		customizer.applyChanges();
		map.indexStyle( style, oldCode );
		// Recording the new code means a second Apply re-indexes from the current code rather than
		// the one seen when editing began.
		oldCode = style.getCode();
		// The style's changed flag is set only for the duration of this repaint and is cleared
		// right after it.
		style.setChanged( true );
		map.repaint();
		style.setChanged( false );
	}

    public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == okButton )
	    	doOK();
		else if ( source == applyButton )
			applyChanges();
		else if ( source == cancelButton )
			this.setVisible( false );
    }

}
