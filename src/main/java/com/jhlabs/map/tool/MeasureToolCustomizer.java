/*
 * A palette panel for MeasureTool that shows distance, total and azimuth in the tool's chosen
 * units and lets the user change units or clear the total. setObject must run before any event
 * arrives, because the listeners and the no-argument showDistance use the tool without checking
 * it. Changes go back to the tool through setUnits and clearTotal, and the tool sends new figures
 * in through showDistance.
 */
package com.jhlabs.map.tool;

import com.jhlabs.app.Application;
import com.jhlabs.app.DocumentController;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.Unit;
import com.jhlabs.map.Units;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasureToolCustomizer extends JPanel implements Customizer, ItemListener, ActionListener {
	private MeasureTool tool;

	private JComboBox unitsCombo;
	private JLabel distanceLabel, totalLabel, azimuthLabel;
	private JButton clearButton;

	public MeasureToolCustomizer() {
		// Components are added in caption/value pairs, one pair per row.
		setLayout( new SuperGridLayout( 0, 2 ) );
		add( new JLabel( "Units:", JLabel.RIGHT ) );
		add( unitsCombo = new JComboBox() );
		// A heavyweight popup lets the list show above any heavyweight components in the window.
		unitsCombo.setLightWeightPopupEnabled( false );
		// The combo holds Units.units in order, so its indices match that array, which setObject
		// relies on.
		for ( int i = 0; i < Units.units.length; i++ )
			unitsCombo.addItem( Units.units[i] );
		unitsCombo.addItemListener( this );

		add( new JLabel( "Distance:", JLabel.RIGHT ) );
		add( distanceLabel = new JLabel() );
		distanceLabel.setForeground( Color.black );

		add( new JLabel( "Total:", JLabel.RIGHT ) );
		JPanel p;
		add( p = new JPanel() );
		p.setLayout( new BorderLayout() );
		p.add( totalLabel = new JLabel(), BorderLayout.CENTER );
		totalLabel.setForeground( Color.black );
		p.add( clearButton = new JButton( "Clear" ), BorderLayout.EAST );
		if ( Application.isMacintosh() == false )
			clearButton.setMargin( DocumentController.noInsets );
		clearButton.addActionListener( this );

		add( new JLabel( "Azimuth:", JLabel.RIGHT ) );
		add( azimuthLabel = new JLabel() );
		azimuthLabel.setForeground( Color.black );
	}

	public void setObject( Object o ) {
		// The tool is assigned first because the selection change below fires itemStateChanged,
		// which uses it.
		tool = (MeasureTool) o;
		Unit units = tool.getUnits();
		if ( units != null ) {
			for ( int i = 0; i < Units.units.length; i++ ) {
				// Units are matched by their toString text rather than by identity; a null unit,
				// or one that matches no entry, leaves the current selection as it is.
				if ( Units.units[i].toString().equals( units.toString() ) ) {
					unitsCombo.setSelectedIndex( i );
					break;
				}
			}
		}
	}

	public void showDistance( Map map, double distance, double total, double azimuth ) {
		// Does nothing until both a tool and a map exist; getMap returns null while the tool has
		// no view.
		if ( map == null || tool == null )
			return;
		// Inputs arrive in map units and are converted to the tool's units, matching MeasureTool's
		// own readout.
		distance = Units.convert( distance, map.getUnits(), tool.getUnits() );
		total = Units.convert( total, map.getUnits(), tool.getUnits() );

		distanceLabel.setText( tool.getUnits().format( distance ) );
		totalLabel.setText( tool.getUnits().format( total ) );
		// Azimuth arrives in radians and is truncated to whole degrees.
		azimuthLabel.setText( Integer.toString( (int) MapMath.radToDeg( azimuth ) ) );
	}

	public void showDistance() {
		showDistance( tool.getMap(), tool.getDistance(), tool.getTotalDistance(), tool.getAzimuth() );
	}

	/**
	 * Customizer requires these methods; the panel never fires property changes.
	 */
	public void addPropertyChangeListener( PropertyChangeListener l ) {
	}

	public void removePropertyChangeListener( PropertyChangeListener l ) {
	}

	public void itemStateChanged( ItemEvent event ) {
		Object source = event.getSource();

		if ( source == unitsCombo ) {
			// Reads the combo's current selection, so whether the event is a deselect or a select,
			// the tool ends up with the selected unit.
			Unit unit = (Unit) unitsCombo.getSelectedItem();
			tool.setUnits( unit );
			showDistance();
		}
	}

	public void actionPerformed( ActionEvent event ) {
		Object source = event.getSource();
		if ( source == clearButton ) {
			// Clears the total and redisplays; the last segment's distance stays on show.
			tool.clearTotal( true );
		}
	}
}
