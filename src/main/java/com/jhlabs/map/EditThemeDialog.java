/*
 * Shows a ThemeCustomizer for one FeatureStyle of a Map, with Apply, OK and Cancel buttons.
 * editStyle must be called first; it stores the map and style and records the style's current
 * code. Apply and OK push the customizer's edits into the style, re-index it in the map under the
 * recorded code, and repaint. Cancel hides the dialog, but it does not undo edits that Apply has
 * already made.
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
 * A dialog with a theme customizer.
 *
 * @see ThemeCustomizer
 */

public class EditThemeDialog extends AppDialog implements ActionListener {

		/* Instance Variables -------------------------------------------------- */

	private Frame frame;
	private Map map;
	private FeatureStyle style;
	private JButton applyButton;
	private JButton okButton;
	private JButton cancelButton;
	private ThemeCustomizer customizer;

	/**
	 * Holds the style's code as it was when the map last indexed it, and indexStyle uses it to
	 * locate the old entry.
	 */
	private Object oldCode;


		/* Constructor --------------------------------------------------------- */

	public EditThemeDialog( Frame frame ) {
		super( frame, "Theme", true );

		this.frame = frame;

		getContentPane().setLayout( new BorderLayout() );

		getContentPane().add( customizer = new ThemeCustomizer(), BorderLayout.CENTER );

		JPanel panel;
		getContentPane().add( panel = new JPanel(), BorderLayout.SOUTH );
		panel.add( applyButton = new JButton( "Apply" ) );
		panel.add( okButton = new JButton( "OK" ) );
		panel.add( cancelButton = new JButton( "Cancel" ) );

		applyButton.addActionListener( this );
		okButton.addActionListener( this );
		cancelButton.addActionListener( this );

		pack();
	}

	public void editStyle( Map map, FeatureStyle style ) {
		this.map = map;
		this.style = style;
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
		// Updating the code after each Apply keeps later Apply and OK calls indexing from the
		// current code.
		oldCode = style.getCode();
		map.repaint();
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
