/*
 * Edits a text feature's size, orientation, anchor and text. setObject fills the fields from a
 * feature, and applyChanges writes them back and then measures the feature so its cached width and
 * height match the new text.
 */
package com.jhlabs.map;

import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.ui.AlignmentChooser;

import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextFeatureCustomizer extends FeatureCustomizer
{
	private JTextArea		textArea;
	private JScrollPane		scrollPane;
	private UnitTextField	sizeField;
	private AngleTextField	angleField;
	private AlignmentChooser	alignmentChooser;

	/**
	 * The size field works in the units passed in here.
	 */
	public TextFeatureCustomizer( Unit units )
	{
		add( new JLabel( "Text Size:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		add( sizeField = new UnitTextField( units, 6 ) );
		add( new JLabel( "Orientation:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		add( angleField = new AngleTextField() );
		add( new JLabel( "Alignment:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		add( alignmentChooser = new AlignmentChooser() );
		add( new JLabel( "Text:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH_TOP );

		textArea = new JTextArea( 3, 40 );
		add( scrollPane = new JScrollPane( textArea ) );
		textArea.requestFocus();
	}
	
	public void setObject( Object object )
	{
		TextFeature	feature = (TextFeature)object;
		
		super.setObject( feature );
		
		textArea.setText( feature.getText() );
		sizeField.setValue( feature.getTextSize() );
		angleField.setValue( feature.getOrientation() );
		// The raw anchor is passed, so -1 reaches the chooser when the feature defers to its
		// style.
		alignmentChooser.setValue( feature.getTextAnchor() );
	}

	public void applyChanges()
	{
		super.applyChanges();
		
		try
		{
			// Fields are applied in order. If one fails to parse, the text and any earlier fields
			// are already set, the later ones keep their old values, and measure is skipped.
			TextFeature	textFeature = (TextFeature)feature;
			
			textFeature.setText( textArea.getText() );
			textFeature.setTextSize( (float)sizeField.getValue() );
			textFeature.setOrientation( angleField.getValue() );
			textFeature.setTextAnchor( alignmentChooser.getValue() );
			textFeature.measure();
		}
		catch ( ParseException e )
		{
			getToolkit().beep();
		}
	}

	public String getTitle()
	{
		return "Text";
	}
}
