package com.jhlabs.map;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.swing.VectorListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a theme's name and key attribute. The style list shows the theme's own style vector.
 */
class ThemeCustomizer extends JPanel implements Customizer, Validatable, ActionListener, ListSelectionListener
{
	private Theme		theme;
	private JTextField	nameText;
	private JTextField	attributeText;
	private JList		styleList;
	private JButton		newButton;
	private JButton		deleteButton;
	private JButton		upButton;
	private JButton		downButton;

	public ThemeCustomizer()
	{
		setLayout( new ParagraphLayout() );
		
		add( new JLabel( "Theme name:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		add( nameText = new JTextField( 16 ) );
		
		add( new JLabel( "Key attribute:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		add( attributeText = new JTextField( 16 ) );
		
		add( new JLabel( "Styles:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH_TOP );
		styleList = new JList();
		add( new JScrollPane( styleList ), ParagraphLayout.STRETCH_HV );
		
		JPanel	panel;
		add( panel = new JPanel() );
		panel.setLayout( new SuperGridLayout( 0, 1 ) );
		// Icon paths without a leading slash resolve against this class's package.
		panel.add( newButton = makeButton( "New", "Create a new style in the theme", "/com/jhlabs/app/New24.gif" ) );
		panel.add( deleteButton = makeButton( "Remove", "Remove this style from the theme", "Delete24.gif" ) );
		panel.add( upButton = makeButton( "Back", "Send this style one place back", "Up24.gif" ) );
		panel.add( downButton = makeButton( "Forward", "Move this style one place forward", "Down24.gif" ) );
		
		add( new JLabel( "Map by:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH_TOP );
		add( new JRadioButton( "Exact Value:" ), ParagraphLayout.NEW_LINE );
		add( new JTextField( 15 ) );
		add( new JRadioButton( "Range" ), ParagraphLayout.NEW_LINE );
		add( new JTextField( 15 ) );
		add( new JLabel( " to " ) );
		add( new JTextField( 15 ) );
		
		styleList.addListSelectionListener( this );
	}
	
	protected JButton makeButton( String label, String tipText, String icon )
	{
		// Icons are switched off, so every button shows its text label. The icon path is ignored.
		boolean useIconsInButtons = false;
		
		JButton	button = new JButton();
		if ( useIconsInButtons && icon != null )
			button.setIcon( new ImageIcon( getClass().getResource( icon ) ) );
		else
			button.setText( label );
		
		button.setToolTipText( tipText );
		
		// All buttons report to this panel's actionPerformed.
		button.addActionListener( this );
		return( button );
	}

	public void setObject( Object o )
	{
		theme = (Theme)o;
		nameText.setText( theme.getDescription() );
		attributeText.setText( theme.getAttribute() );
		// The list model wraps the theme's live vector, so list changes and theme changes are the
		// same data.
		styleList.setModel( new VectorListModel( theme.getStyles() ) );
	}

	public void applyChanges()
	{
		// Only the name and key attribute are written back to the theme.
		theme.setDescription( nameText.getText() );
		theme.setAttribute( attributeText.getText() );
	}

	private FeatureStyle selectedStyle()
	{
		return (FeatureStyle)styleList.getSelectedValue();
	}

	public void valueChanged( ListSelectionEvent e )
	{
		itemSelected();
	}
	
	private void itemSelected()
	{
		FeatureStyle	style = selectedStyle();
	}
	
	public void actionPerformed( ActionEvent event )
	{
		Object	source = event.getSource();
	}
}
