/*
 * Edits the name and area bounds of a ViewInfo in a modal dialog. The constructor builds a name
 * field and an AreaComponent that uses the map's units. setObject must be called before the dialog
 * is shown: it loads the controls and keeps the ViewInfo. OK copies the name and area back into
 * that object, while Cancel hides the dialog and leaves it unchanged.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.awt.SuperGridLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A dialog for customizing a ViewInfo's properties.
 *
 * @see ViewInfo
 */

class EditViewDialog extends AppDialog implements ActionListener {

		/* Instance Variables -------------------------------------------------- */

	private Map map;
	private ViewInfo viewInfo;
	private JTextField nameText;
	private AreaComponent areaComponent;
	private JButton okButton;
	private JButton cancelButton;


		/* Constructor --------------------------------------------------------- */

	public EditViewDialog( Frame frame, Map map ) {
		super( frame, "View", true );

		this.map = map;

		getContentPane().setLayout( new BorderLayout() );

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		// The main panel is laid out as a grid of two rows, with the name row above the bordered
		// area editor.
		mainPanel.setLayout( new SuperGridLayout( 2, 1 ) );

		JPanel panel;
		mainPanel.add( panel = new JPanel() );
		panel.setLayout( new SuperGridLayout( 1, 2 ) );
		panel.add( new JLabel( "Name:", JLabel.RIGHT ) ); 
		panel.add( nameText = new JTextField( 30 ) ); 

		JPanel borderedPane = new JPanel();
		borderedPane.setBorder( new TitledBorder( "Area" ) );
		mainPanel.add( borderedPane, BorderLayout.CENTER );

		// The area editor takes the map's units once, at construction, so one dialog shows every
		// view in those units.
		areaComponent = new AreaComponent( map.getUnits() );
		borderedPane.add( areaComponent );

		getContentPane().add( panel = new JPanel(), BorderLayout.SOUTH );
		panel.add( okButton = new JButton( "OK" ) );
		panel.add( cancelButton = new JButton( "Cancel" ) );

		okButton.addActionListener( this );
		cancelButton.addActionListener( this );

		pack();
	}

	public void setObject( ViewInfo viewInfo) {
		this.viewInfo = viewInfo;
		// This replaces whatever the previous call loaded, so one dialog can be reused for several
		// views.
		nameText.setText( viewInfo.getName() );
		areaComponent.setArea( viewInfo.getBounds() );
	}

    private void doOK() {
    	// Hiding the dialog first does not lose the input, because the fields still hold their
    	// text when they are read below.
    	this.setVisible( false );
	    
		viewInfo.setName( nameText.getText() );
		viewInfo.setBounds( areaComponent.getArea() );
    }

    public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == okButton )
	    	doOK();
		else if ( source == cancelButton )
			this.setVisible( false );
    }
}
