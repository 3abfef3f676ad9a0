/*
 * Lets the user edit a Map's global settings in a modal dialog: the background color, units, three
 * coordinate system choices, page header and footer, and the index map image and area. The
 * constructor fills each control from the map's current values, and the dialog writes nothing back
 * until OK. On OK, actionPerformed copies every control into the map, repaints it and hides the
 * dialog. The New... buttons open a coordinate system panel on the map and then reload all three
 * choices from the map's list. A malformed index image URL stops OK with an error message and
 * leaves the dialog open.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.ui.ColorSample;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog for controlling various global map attributes.
 *
 * @see Map
 */

public class EditMapDialog extends AppDialog implements ActionListener {

		/* Instance Variables -------------------------------------------------- */

	private JButton okButton;
	private JButton cancelButton;
	private ColorSample colorSample;
	private JComboBox units;
	private CSComboBox coordinateSystem;
	private CSComboBox displayCoordinateSystem;
	private CSComboBox inputCoordinateSystem;
	private JButton newCSButton;
	private JButton newDCSButton;
	private JTextField pageHeaderText;
	private JTextField pageFooterText;
	private JTextField indexMapText;
	private AreaComponent indexArea;

	/**
	 * Gives the owner frame for this dialog and the parent for the malformed URL error message.
	 */
	private MapApplication application;
	private Map map;


		/* Constructor --------------------------------------------------------- */

	public EditMapDialog( MapApplication application, Map map ) {
		// The dialog is modal, so showing it blocks the caller until OK or Cancel hides it.
		super( application.getFrame(), "Map", true );

		this.application = application;
		this.map = map;

		getContentPane().setLayout( new BorderLayout() );

		JPanel panel;
		getContentPane().add( panel = new JPanel(), BorderLayout.NORTH );
		panel.setLayout( new ParagraphLayout() );

		panel.add( new JLabel( "Background:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		panel.add( colorSample = new ColorSample() );
		colorSample.setColor( map.getBackgroundColor() );
		colorSample.addActionListener( this );
		colorSample.setSize( 20, 20 );

		panel.add( new JLabel( "Units:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
 		panel.add( units = new JComboBox() );
		for ( int i = 0; i < Units.units.length; i++ )
			units.addItem( Units.units[i] );
		// The units choice lists every entry of Units.units, and the map's current unit is then
		// selected among them.
		units.setSelectedItem( map.getUnits() );

		panel.add( new JLabel( "Coordinate System:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
 		panel.add( coordinateSystem = new CSComboBox( map ) );
		coordinateSystem.setSelectedCoordinateSystem( map.getCoordinateSystem() );
		panel.add( newCSButton = new JButton( "New..." ) );
		newCSButton.addActionListener( this );

		panel.add( new JLabel( "Display Coordinate System:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
 		panel.add( displayCoordinateSystem = new CSComboBox( map ) );
		displayCoordinateSystem.setSelectedCoordinateSystem( 
			map.getDisplayCoordinateSystem() );
		displayCoordinateSystem.addActionListener( this );
		panel.add( newDCSButton = new JButton( "New..." ) );
		newDCSButton.addActionListener( this );

		panel.add( new JLabel( "Input Coordinate System:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
 		panel.add( inputCoordinateSystem = new CSComboBox( map ) );
		inputCoordinateSystem.setSelectedCoordinateSystem( map.getInputCoordinateSystem() );
		inputCoordinateSystem.addActionListener( this );

		panel.add( new JLabel( "Page Header:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		panel.add( pageHeaderText = new JTextField( 20 ) );
		pageHeaderText.setText( map.getPageHeader() );

		panel.add( new JLabel( "Page Footer:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		panel.add( pageFooterText = new JTextField( 20 ) );
		pageFooterText.setText( map.getPageFooter() );

		panel.add( new JLabel( "Index Map Image:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		panel.add( indexMapText = new JTextField( 20 ) );
		URL url = map.getIndexImage();
		// A map with no index image shows an empty field, and on OK an empty field is turned back
		// into null.
		indexMapText.setText( url != null ? url.toString() : "" );

		panel.add( new JLabel( "Index Map Area:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		// The area editor is built with the map's units at construction time, and changing the
		// Units choice later does not update it.
		indexArea = new AreaComponent( map.getUnits() );
		panel.add( indexArea );
		// When the map has no index bounds, the editor starts at MapMath.WORLD_BOUNDS, so pressing
		// OK without touching it stores the world bounds rather than null.
		indexArea.setArea( map.getIndexBounds() != null ? map.getIndexBounds() : MapMath.WORLD_BOUNDS );

		JPanel buttons;
		getContentPane().add( buttons = new JPanel(), BorderLayout.SOUTH );
		buttons.add( okButton = new JButton( "OK" ) );
		buttons.add( cancelButton = new JButton( "Cancel" ) );

		okButton.addActionListener( this );
		cancelButton.addActionListener( this );

		pack();
	}

	/**
	 * The panel edits the map's list of coordinate systems itself; the choices are then given the
	 * list anew, each keeping its selection while the list still holds it.
	 */
	private void doCoordinateSystems() {
		// The message dialog blocks until it is closed, so the three choices below are reloaded
		// only after the panel's editing is finished.
		JOptionPane.showMessageDialog( dialog, new CoordSysPanel( map ), "Coordinate Systems",
									   JOptionPane.PLAIN_MESSAGE );
		CSComboBox[] choices = { coordinateSystem, displayCoordinateSystem, inputCoordinateSystem };
		for ( int i = 0; i < choices.length; i++ ) {
			// The selection is read before setModel because the new model replaces the combo box's
			// old selection.
			Object cs = choices[i].getSelectedItem();
			choices[i].setModel( new DefaultComboBoxModel( map.getCoordinateSystems() ) );
			choices[i].setSelectedItem( cs );
		}
	}

    public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();

		// Cancel only hides the dialog, and none of the controls are copied into the map.
		if ( source == cancelButton )
	    	this.setVisible( false );
		else if ( source == newCSButton || source == newDCSButton )
			doCoordinateSystems();
		else if ( source == okButton ) {
			// url is declared outside the try block so that the catch block can put the rejected
			// text into its message.
			String url = null;
			try {
				url = indexMapText.getText();
				// Setting the index image comes first, and new URL throws before any setter runs,
				// so a malformed URL leaves every map property unchanged.
				map.setIndexImage( url.length() == 0 ? null : new URL(url) );
				map.setIndexBounds( indexArea.getArea() );
				map.setPageHeader( pageHeaderText.getText() );
				map.setPageFooter( pageFooterText.getText() );
				map.setBackgroundColor( colorSample.getColor() );
				map.setUnits( (Unit)units.getSelectedItem() );
				map.setCoordinateSystem( coordinateSystem.getSelectedCoordinateSystem() );
				map.setDisplayCoordinateSystem( displayCoordinateSystem.getSelectedCoordinateSystem() );
				map.setInputCoordinateSystem( inputCoordinateSystem.getSelectedCoordinateSystem() );
				// The map is repainted once, after all the setters have run, rather than after
				// each change.
				map.repaint();
				this.setVisible( false );
			}
			catch ( MalformedURLException ex ) {
				// The error text comes from the "malformedURL" entry of the map resource bundle
				// and is formatted with the entered text as its first argument.
				ResourceBundle bundle = 
					ResourceBundle.getBundle("com.jhlabs.map.MapResourceBundle" );
				Object[] args = { url };
				String errorMessage = MessageFormat.format( bundle.getString( "malformedURL" ), args );
				JOptionPane.showMessageDialog( application.getFrame(), errorMessage, 
											   "Error", JOptionPane.ERROR_MESSAGE );
			}
		}  	
    }

}
