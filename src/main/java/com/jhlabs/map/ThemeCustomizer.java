package com.jhlabs.map;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.style.RangeStyleMapper;
import com.jhlabs.map.style.StyleMapper;
import com.jhlabs.map.style.ValueStyleMapper;
import com.jhlabs.swing.VectorListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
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
 * Edits a theme's name, key attribute and styles, and the value or range that maps each style. The
 * style list shows the theme's own style vector.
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
	private JRadioButton	valueButton;
	private JRadioButton	rangeButton;
	private ButtonGroup	mapByGroup = new ButtonGroup();
	private JTextField	valueText;
	private JTextField	fromText;
	private JTextField	toText;
	private VectorListModel	styles;
	/** The style whose mapping the fields show. */
	private FeatureStyle	shownStyle;
	/** The mappings read from the fields, by style, stored in the styles by applyChanges. */
	private HashMap		mappers = new HashMap();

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
		add( valueButton = new JRadioButton( "Exact Value:" ), ParagraphLayout.NEW_LINE );
		add( valueText = new JTextField( 15 ) );
		add( rangeButton = new JRadioButton( "Range" ), ParagraphLayout.NEW_LINE );
		add( fromText = new JTextField( 15 ) );
		add( new JLabel( " to " ) );
		add( toText = new JTextField( 15 ) );
		mapByGroup.add( valueButton );
		mapByGroup.add( rangeButton );
		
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
		styleList.setModel( styles = new VectorListModel( theme.getStyles() ) );
		itemSelected();
	}

	/**
	 * The list buttons have already changed the theme's styles; the mappings read from the fields
	 * are stored in the styles they were shown for.
	 */
	public void applyChanges()
	{
		theme.setDescription( nameText.getText() );
		theme.setAttribute( attributeText.getText() );
		readMapping();
		for ( Iterator i = mappers.keySet().iterator(); i.hasNext(); )
		{
			FeatureStyle	style = (FeatureStyle)i.next();
			style.setStyleMapper( (StyleMapper)mappers.get( style ) );
		}
	}

	/**
	 * Keeps the shown style's mapping: a number typed is a Double, as numbers in imported tables
	 * are, anything else a String. With neither radio chosen the style has no mapper.
	 */
	private void readMapping()
	{
		if ( shownStyle == null )
			return;
		StyleMapper	mapper = null;
		if ( valueButton.isSelected() )
		{
			ValueStyleMapper	value = new ValueStyleMapper();
			value.setValue( parseValue( valueText.getText() ) );
			mapper = value;
		}
		else if ( rangeButton.isSelected() )
		{
			RangeStyleMapper	range = new RangeStyleMapper();
			range.setValue1( parseValue( fromText.getText() ) );
			range.setValue2( parseValue( toText.getText() ) );
			mapper = range;
		}
		mappers.put( shownStyle, mapper );
	}

	private static Object parseValue( String text )
	{
		try
		{
			return Double.valueOf( text );
		}
		catch ( NumberFormatException e )
		{
			return text;
		}
	}

	private void showMapping( StyleMapper mapper )
	{
		mapByGroup.clearSelection();
		valueText.setText( "" );
		fromText.setText( "" );
		toText.setText( "" );
		if ( mapper instanceof ValueStyleMapper )
		{
			valueButton.setSelected( true );
			valueText.setText( String.valueOf( ((ValueStyleMapper)mapper).getValue() ) );
		}
		else if ( mapper instanceof RangeStyleMapper )
		{
			rangeButton.setSelected( true );
			fromText.setText( String.valueOf( ((RangeStyleMapper)mapper).getValue1() ) );
			toText.setText( String.valueOf( ((RangeStyleMapper)mapper).getValue2() ) );
		}
	}

	private FeatureStyle selectedStyle()
	{
		return (FeatureStyle)styleList.getSelectedValue();
	}

	public void valueChanged( ListSelectionEvent e )
	{
		itemSelected();
	}
	
	/**
	 * Keeps the mapping of the style shown so far, then shows the selected style's: the one read
	 * for it in this dialog, else its own.
	 */
	private void itemSelected()
	{
		readMapping();
		FeatureStyle	style = selectedStyle();
		int		index = styleList.getSelectedIndex();
		deleteButton.setEnabled( style != null );
		// Back needs a style before this one and Forward one after it.
		upButton.setEnabled( style != null && index > 0 );
		downButton.setEnabled( style != null && index < styles.size()-1 );
		shownStyle = style;
		if ( style == null )
			showMapping( null );
		else
			showMapping( mappers.containsKey( style ) ? (StyleMapper)mappers.get( style ) : style.getStyleMapper() );
	}

	private void doNew()
	{
		FeatureStyle	style = new FeatureStyle();
		style.setDescription( "New Style" );
		style.setTheme( theme );
		styles.addElement( style );
		int	i = styles.size()-1;
		styleList.setSelectedIndex( i );
		styleList.ensureIndexIsVisible( i );
	}

	private void doDelete()
	{
		int	index = styleList.getSelectedIndex();
		styles.removeElementAt( index );
		// The style that took the removed one's place is selected, or the new last one.
		index = Math.min( index, styles.size()-1 );
		styleList.setSelectedIndex( index );
		if ( index == -1 )
			itemSelected();
	}

	/**
	 * Moves the selected style by offset places; the buttons are enabled only where that stays in
	 * the list.
	 */
	private void doMove( int offset )
	{
		FeatureStyle	style = selectedStyle();
		int	index = styleList.getSelectedIndex();
		styles.removeElementAt( index );
		styles.insertElementAt( style, index+offset );
		styleList.setSelectedIndex( index+offset );
		styleList.ensureIndexIsVisible( index+offset );
	}
	
	public void actionPerformed( ActionEvent event )
	{
		Object	source = event.getSource();
		if ( source == newButton )
			doNew();
		else if ( source == deleteButton )
			doDelete();
		else if ( source == upButton )
			doMove( -1 );
		else if ( source == downButton )
			doMove( 1 );
	}
}
