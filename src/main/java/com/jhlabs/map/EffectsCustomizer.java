/*
 * A panel that lets the user build and reorder a Layer's list of LayerEffects. The constructor
 * copies the layer's effects into a DefaultListModel, and every New, Remove, Back and Forward
 * action changes only that model. doOK later writes the model back to the layer as a new Vector.
 * Selection changes call itemSelected, which enables each button only when its action has an item
 * to work on, and Edit opens the selected effect's own customizer in a confirm dialog.
 */
package com.jhlabs.map;

import com.jhlabs.app.Validatable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A GUI component for managing a list of LayerEffects.
 *
 * @see LayerEffect
 */

class EffectsCustomizer extends JPanel implements ListSelectionListener, ActionListener {

		/* Instance Variables -------------------------------------------------- */

	private Layer layer;
	private JScrollPane scrollPane;
	private JList list;
	private JButton newButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	private JButton editButton;
	/**
	 * The working copy of the effect list, which is kept apart from the layer until doOK.
	 */
	private DefaultListModel effects;


		/* Constructor --------------------------------------------------------- */

	public EffectsCustomizer( Layer layer ) {
		this.layer = layer;

		this.setLayout( new BorderLayout() );
		this.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );

		effects = new DefaultListModel();
		Vector v = layer.getEffects();
		// A layer with no effects Vector starts with an empty list.
		if ( v != null ) {
			Enumeration e = v.elements();
			while ( e.hasMoreElements() ) {
				LayerEffect effect = (LayerEffect)e.nextElement();
				effects.addElement( effect );
			}
		}

		list = new JList( effects );

		scrollPane = new JScrollPane( list );
		this.add( scrollPane, BorderLayout.CENTER );

		JPanel panel;
		this.add( panel = new JPanel(), BorderLayout.SOUTH );
		panel.add( newButton = new JButton( "New" ) );
		panel.add( deleteButton = new JButton( "Remove" ) );
		panel.add( upButton = new JButton( "Back" ) );
		panel.add( downButton = new JButton( "Forward" ) );
		panel.add( editButton = new JButton( "Edit" ) );

		newButton.addActionListener( this );
		deleteButton.addActionListener( this );
		upButton.addActionListener( this );
		downButton.addActionListener( this );
		editButton.addActionListener( this );

		ListSelectionModel selectionModel = list.getSelectionModel();
		selectionModel.addListSelectionListener( this );
		// Called directly so the buttons start disabled when no selection event has fired, as with
		// an empty list.
		itemSelected();

		if ( effects.size() > 0 )
			list.setSelectedIndex( 0 );
	}

	public void doOK() {
		Vector v = new Vector();
		Enumeration e = effects.elements();
		while ( e.hasMoreElements() ) {
			LayerEffect effect = (LayerEffect)e.nextElement(); 
			v.addElement( effect );
		}

		// The layer is given a new Vector in the list's current order.
		layer.setEffects( v );
	}

	private LayerEffect selectedEffect() {
		return (LayerEffect)list.getSelectedValue();
	}

	private void itemSelected() {
		LayerEffect effect = selectedEffect();
		if ( effect != null ) {
			int index = list.getLeadSelectionIndex();
			deleteButton.setEnabled( true );
			// For example, with three effects, index 0 disables Back and enables Forward, and
			// index 2 disables Forward, so the moves in doUp and doDown stay in range.
			upButton.setEnabled( index > 0 );
			downButton.setEnabled( index < effects.size()-1 );
			editButton.setEnabled( true );
		} else {
			deleteButton.setEnabled( false );
			upButton.setEnabled( false );
			downButton.setEnabled( false );
			editButton.setEnabled( false );
		}
	}

	private void doNew() {
		MapApplication application = MapApplication.getInstance();
		Object[] possibleValues = application.getLayerEffects().toArray();
		Object selectedValue = JOptionPane.showInputDialog( application.getFrame(),
			"Choose an effect:", "New Effect", JOptionPane.QUESTION_MESSAGE,
			null, possibleValues, possibleValues[0] );

		if ( selectedValue != null ) {
			LayerEffect effect = (LayerEffect)selectedValue;
			// A clone is added, so the chosen entry in the application's list of effects is not
			// edited through this layer.
			effects.addElement( effect.clone() );
			int i = effects.getSize() - 1;
			list.setSelectedIndex( i );
			list.ensureIndexIsVisible( i );
			// The new effect is selected first because doEdit acts on the current selection.
			doEdit();
		}
	}

	private void doDelete() {
		LayerEffect effect = selectedEffect();

		if ( effect != null ) {
			int index = list.getLeadSelectionIndex();
			effects.removeElementAt( index );
			int size = effects.getSize() - 1;
			// The selection stays at the same position, or moves back one when the last item was
			// removed: with three items, deleting index 2 leaves a size of 2, so the index becomes
			// 1.
			index = index <= size ? index : size;
			list.setSelectedIndex( index );
			list.ensureIndexIsVisible( index );
			// Removing the only effect gives an index of -1, which selects nothing, so
			// itemSelected is called directly to disable the buttons.
			if ( index == -1 )
				itemSelected();
		}
	}

	private void doUp() {
		LayerEffect effect = selectedEffect();  
		int index = list.getLeadSelectionIndex();
		// The effect is removed and reinserted one place earlier: an effect at index 2 ends at
		// index 1 and stays selected.
		effects.removeElementAt( index );
		effects.insertElementAt( effect, index-1 );
		list.setSelectedIndex( index-1 ); 
		list.ensureIndexIsVisible( index-1 );
	}

	private void doDown() {
		LayerEffect effect = selectedEffect();  
		int index = list.getLeadSelectionIndex();
		// The effect is moved one place later, for example from index 1 to index 2, and stays
		// selected.
		effects.removeElementAt( index );
		effects.insertElementAt( effect, index+1 );
		list.setSelectedIndex( index+1 ); 
		list.ensureIndexIsVisible( index+1 );
	}

	private void doEdit() {
		LayerEffect effect = selectedEffect();
		// An effect whose getCustomizer returns null cannot be edited here. A non-null customizer
		// is used both as a Customizer and as a Validatable.
		Component customizer = effect.getCustomizer();
		if ( customizer != null ) {
			((Customizer)customizer).setObject( effect );
			// The effect's changes are applied only when the user confirms with OK.
			if ( JOptionPane.showConfirmDialog( this, customizer, effect.toString(),
				 JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION )
				((Validatable)customizer).applyChanges();
		}
	}

	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == deleteButton )
			doDelete();
		else if ( source == newButton )
			doNew();
		else if ( source == upButton )
			doUp();
		else if ( source == downButton )
			doDown();
		else if ( source == editButton || source == list )
			doEdit();
	}

	public void valueChanged( ListSelectionEvent e ) {
		// Each selection change refreshes which buttons are enabled.
		itemSelected();
	}

}
