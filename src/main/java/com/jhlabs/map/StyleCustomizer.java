/*
 * A JavaBeans customizer panel that edits a FeatureStyle through a preview and five tabs of
 * controls. setObject loads a style's values into the controls and makes a clone for the preview.
 * Change events from the wired controls call getObject on that clone and repaint the preview, so
 * the original is untouched until applyChanges writes the controls into it. Combo indices are
 * stored directly as style fields: line cap, join, dash and symbol ID. The symbol set and symbol
 * lists are rebuilt from the application's symbol sets, and the dash list holds five built-in
 * patterns followed by the application's strokes.
 */
package com.jhlabs.map;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.symbol.SymbolSet;
import com.jhlabs.map.ui.AlignmentChooser;
import com.jhlabs.map.ui.PaintSample;
import com.jhlabs.swing.NumericDocument;
import com.jhlabs.swing.NumericTextField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A JavaBeans customizer for FeatureStyle.
 */
class StyleCustomizer extends JPanel implements Customizer, Validatable, ActionListener, ItemListener, DocumentListener {
	/**
	 * The style passed to setObject; only applyChanges writes to it.
	 */
	private FeatureStyle style;
	private JTabbedPane tabbedPane;
	private JTextField nameField;
	private JTextField codeField;
	private JTextField widthText;
	private PaintSample lineSample;
    private PaintSample fillSample;
    private PaintSample textSample;
    private PaintSample symbolSample;
	private FontSelector fontSelector;
	private StyleSample styleSample;
	private JCheckBox visibleCheck;
	private JCheckBox printableCheck;
	private JCheckBox lineCheck;
	private JCheckBox fillCheck;
	private JCheckBox textCheck;
	private JCheckBox symbolCheck;
	private JCheckBox scaleLineCheck;
	private JCheckBox scaleTextCheck;
	private JCheckBox scaleSymbolCheck;
	private JComboBox dashCombo;
	private JComboBox joinCombo;
	private JComboBox capCombo;
	private JComboBox paintCombo;
	private JComboBox symbolSetCombo;
	private JComboBox symbolCombo;
	private NumericTextField textSizeText;
	private NumericTextField symbolSizeText;
	/**
	 * Clone of style that backs the live preview and is rewritten on every control event.
	 */
	private FeatureStyle sampleStyle;
	private NumericTextField minText;
	private NumericTextField maxText;

    /**
     * Paints a sample line for a dash combo entry, either from a built-in dash index or from a
     * Stroke.
     */
    class DashIcon implements Icon {
    	private int style;
        private Stroke stroke;

    	public DashIcon( int style ) {
	    	this.style = style;
		}

        public DashIcon( Stroke stroke ) {
            this.stroke = stroke;
		}

		public void paintIcon( Component c, Graphics g, int x, int y ) {
			// An icon built from a Stroke keeps style at 0, so this only skips negative indices.
			if ( style < 0 )
				return;
            Graphics2D g2d = (Graphics2D)g;
            if ( stroke != null ) {
                g2d.setColor( Color.black );
                g2d.setStroke( stroke );
                g.drawLine( x+8, y+8, x+64, y+8 );
                // The default stroke is restored so later painting through the same Graphics is
                // not dashed.
                g2d.setStroke( new BasicStroke() );
            } else {
                // Width 2 with round caps and joins and miter limit 10, dashed by the pattern at
                // this index in FeatureStyle.dashStyles.
                BasicStroke bs = new BasicStroke( 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,10,
                             FeatureStyle.dashStyles[style], 0 );
                g2d.setColor( Color.black );
                g2d.setStroke( bs );
                g.drawLine( x+8, y+8, x+64, y+8 );
                g2d.setStroke( new BasicStroke() );
            }
		}

		public int getIconWidth() {
			return 64;
		}

		public int getIconHeight() {
			return 16;
		}
	}

	/**
	 * Dash combo items are Integer indices or Stroke objects, and this renderer shows each as a
	 * DashIcon. The owner reference is needed because DashIcon is an inner class and must be
	 * created through an enclosing instance.
	 */
	static class DashRenderer extends DefaultListCellRenderer {
    	public Component getListCellRendererComponent(
        		JList list, Object	value, int index, boolean isSelected, boolean cellHasFocus ) {
            if ( value instanceof Stroke )
                super.getListCellRendererComponent(list, owner.new DashIcon((Stroke)value), index, isSelected, cellHasFocus);
            else
    		    super.getListCellRendererComponent(list, owner.new DashIcon(((Integer)value).intValue()), index, isSelected, cellHasFocus);
			// Given an Icon, DefaultListCellRenderer shows it with empty text, so only the sample
			// line appears.
			return this;
		}
        private StyleCustomizer owner;
		DashRenderer(StyleCustomizer owner) {
            this.owner=owner;
        }
	}

	static class SymbolRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(
        		JList list, Object value, int index, boolean	isSelected,	boolean cellHasFocus ) {
			if ( value == null ) {
                super.getListCellRendererComponent(	list, "<none>", index, isSelected, cellHasFocus );
				setIcon(null);
                }
			else {
	    		Symbol symbol = (Symbol)value;
				super.getListCellRendererComponent(	list, new SymbolIcon(symbol,Color.black), index, isSelected, cellHasFocus );
				setText(null);
			}
			return this;
		}
        private StyleCustomizer owner;
		SymbolRenderer(StyleCustomizer owner) {
            this.owner=owner;
        }
	}

	/**
	 * Number of symbol sets when the set combo was last built, compared to spot a change.
	 */
	private int lastSymbolSetSize = 0;
	private AlignmentChooser textAlignmentChooser;

	/**
	 * Puts the preview on top, then the tabbed pane, then the name field. Only some controls are
	 * wired to listeners. The name, code, scale limits, sizes, alignment, visibility and
	 * scale-with-map checkboxes reach the preview only when a wired control next fires.
	 */
	public StyleCustomizer() {
		SuperGridLayout sgl;
		setLayout( sgl = new SuperGridLayout(0,1) );
		sgl.setColWeight( 1, 1 );

		add( styleSample = new StyleSample() );
		styleSample.setBackground( Color.white );
		styleSample.setSize( 120, 80 );

		JPanel stylePanel = new JPanel();
		JPanel linePanel = new JPanel();
		JPanel fillPanel = new JPanel();
		JPanel textPanel = new JPanel();
		JPanel symbolPanel = new JPanel();

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab( "Style", null, stylePanel );
		tabbedPane.addTab( "Line", null, linePanel );
		tabbedPane.addTab( "Fill", null, fillPanel );
		tabbedPane.addTab( "Text", null, textPanel );
		tabbedPane.addTab( "Symbol", null, symbolPanel );
		tabbedPane.setSelectedIndex( 0 );
		add( tabbedPane );

		JPanel panel;

		add( panel = new JPanel() );
		panel.setLayout( new ParagraphLayout() );
		panel.add( new JLabel( "Name:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		panel.add( nameField = new JTextField(16) );

		stylePanel.setLayout( new ParagraphLayout() );
		stylePanel.add( new JLabel( "Code:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		stylePanel.add( codeField = new JTextField(12) );
        stylePanel.add( new JLabel( "Minimum Scale:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        stylePanel.add( minText = new NumericTextField(8,0,false,true,true) );
        stylePanel.add( new JLabel( "Maximum Scale:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        stylePanel.add( maxText = new NumericTextField(8,0,false,true,true) );
		stylePanel.add( visibleCheck = new JCheckBox("Visible"), ParagraphLayout.NEW_LINE );
		stylePanel.add( printableCheck = new JCheckBox("Printable"), ParagraphLayout.NEW_LINE );

		linePanel.setLayout( new ParagraphLayout() );
		linePanel.add( lineCheck = new JCheckBox("Draw Lines"), ParagraphLayout.NEW_LINE );
		lineCheck.addItemListener( this );
		linePanel.add( panel = new JPanel() );
		linePanel.add( new JLabel( "Colour:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		linePanel.add( lineSample = new PaintSample() );
		lineSample.addActionListener( this );
		linePanel.add( scaleLineCheck = new JCheckBox("Scale with map"), ParagraphLayout.NEW_LINE );

		linePanel.add( new JLabel( "Width:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		linePanel.add( widthText = new JTextField(6) );
		widthText.addActionListener( this );
		// The listener must be added after setDocument, since one added earlier would stay on the
		// replaced document.
		widthText.setDocument( new NumericDocument(6) );
		widthText.getDocument().addDocumentListener( this );
		linePanel.add( new JLabel( "Dash Pattern:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		linePanel.add( dashCombo = new JComboBox() );
		// Entries 0 to 4 are the built-in dash patterns; application strokes follow, so their
		// combo indices start at 5.
		for ( int i = 0 ; i < 5; ++i )
			dashCombo.addItem( new Integer(i) );
        Vector strokes = MapApplication.getInstance().getStrokes();
        for ( int i = 0; i < strokes.size(); ++i )
            dashCombo.addItem( strokes.elementAt(i) );
		dashCombo.addItemListener( this );
		dashCombo.setRenderer( new DashRenderer(this) );
		linePanel.add( new JLabel( "Line Join:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		linePanel.add( joinCombo = new JComboBox() );
		joinCombo.addItem( "Mitre" );
		joinCombo.addItem( "Round" );
		joinCombo.addItem( "Bevel" );
		joinCombo.addItemListener( this );
		linePanel.add( new JLabel( "Line Caps:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		linePanel.add( capCombo = new JComboBox() );
		capCombo.addItem( "Butt" );
		capCombo.addItem( "Round" );
		capCombo.addItem( "Square" );
		capCombo.addItemListener( this );
        
		fillPanel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ));
		fillPanel.setLayout( new ParagraphLayout() );
		fillPanel.add( fillCheck = new JCheckBox("Fill"), ParagraphLayout.NEW_LINE );
		fillCheck.addItemListener( this );
        // The paint combo exists only when the application supplies paints; otherwise it stays
        // null and later uses check for that. Its first entry, the "Solid Color" string, means the
        // colour in fillSample is used.
        Vector paints = MapApplication.getInstance().getPaints();
		if ( paints != null && paints.size() > 0 ) {
			fillPanel.add( new JLabel( "Paint:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
			fillPanel.add( paintCombo = new JComboBox() );
            paintCombo.addItem( "Solid Color" );
            for ( int i = 0 ; i < paints.size() ; ++i )
            paintCombo.addItem( paints.elementAt(i) );
            paintCombo.addItemListener( this );
		}
		fillPanel.add( new JLabel( "Colour:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        fillPanel.add( fillSample = new PaintSample() );
        fillSample.addActionListener( this );

        textPanel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ));
		textPanel.setLayout( new ParagraphLayout() );
		textPanel.add( textCheck = new JCheckBox("Draw Text"), ParagraphLayout.NEW_LINE );
		textCheck.addItemListener( this );
		textPanel.add( new JLabel( "Colour:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		textPanel.add( textSample = new PaintSample() );
		textSample.addActionListener( this );
		textPanel.add( new JLabel( "Font:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH_TOP );
		textPanel.add( fontSelector = new FontSelector() );
		fontSelector.addActionListener( this );
		textPanel.add( scaleTextCheck = new JCheckBox("Scale with map"), ParagraphLayout.NEW_LINE );
		textPanel.add( new JLabel( "Text Size:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		textPanel.add( textSizeText = new NumericTextField(6,0,false,true,false) );
		textPanel.add( new JLabel("(map units)") );
		textPanel.add( new JLabel( "Alignment:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH_TOP );
		textPanel.add( textAlignmentChooser = new AlignmentChooser() );

		symbolPanel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ));
		symbolPanel.setLayout( new ParagraphLayout() );
		symbolPanel.add( symbolCheck = new JCheckBox("Draw Symbol"), ParagraphLayout.NEW_LINE );
		symbolCheck.addItemListener( this );
		symbolPanel.add( new JLabel( "Colour:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		symbolPanel.add( symbolSample = new PaintSample() );
		symbolSample.addActionListener( this );
		symbolPanel.add( new JLabel( "Symbol Set:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		symbolPanel.add( symbolSetCombo = new JComboBox() );
		symbolSetCombo.addItemListener( this );
		symbolPanel.add( new JLabel( "Symbol:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		symbolPanel.add( symbolCombo = new JComboBox() );
		symbolCombo.setRenderer( new SymbolRenderer(this) );
		symbolCombo.addItemListener( this );
		symbolPanel.add( scaleSymbolCheck = new JCheckBox("Scale with map"), ParagraphLayout.NEW_LINE );
		symbolPanel.add( new JLabel( "Symbol Size:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
		symbolPanel.add( symbolSizeText = new NumericTextField(6,0,false,true,false) );
		symbolPanel.add( new JLabel("(map units)") );

		// Fills the symbol set combo, and through it the symbol combo, before any style is loaded.
		buildSymbolSetCombo();
	}

    public void setObject( Object o ) {
		style = (FeatureStyle)o;
		// sampleStyle is set before any control is touched, because the setters below fire item
		// and document events whose handlers write into it.
		sampleStyle = (FeatureStyle)style.clone();
		styleSample.setStyle( sampleStyle );
		nameField.setText( style.getDescription().toString() );
		codeField.setText( style.getCode().toString() );
		minText.setValue(style.getMinScale());
		maxText.setValue(style.getMaxScale());
		lineSample.setPaint( style.getStrokePaint() );
		lineCheck.setSelected( style.getStrokePaint() != null );
		scaleLineCheck.setSelected( style.getScaleLineWidth() );
		// Only a Color fill goes into fillSample; a pattern paint is shown by selecting it in the
		// paint combo at the end.
		if ( style.getFillPaint() instanceof Color)
			fillSample.setPaint( style.getFillPaint() );
		fillCheck.setSelected( style.getFillPaint() != null );
		textSample.setPaint( style.getTextPaint() );
		textCheck.setSelected( style.getTextPaint() != null );
		textSizeText.setValue( style.getTextSize() );
		textAlignmentChooser.setValue( style.getTextAnchor() );

		// Picks up symbol sets added or removed since the last call.
		buildSymbolSetCombo();
		SymbolSet ss = style.getSymbolSet();
		// A style without a symbol set shows the application's first set.
		if ( ss == null )
            ss = (SymbolSet)MapApplication.getInstance().getSymbolSets().firstElement();
		// The symbol list is rebuilt only when the selected set changes, so the index choice below
		// matches the list.
		if ( symbolSetCombo.getSelectedItem() != ss ) {
			symbolSetCombo.setSelectedItem( ss );
			buildSymbolCombo();
		}
		// getObject writes the selected index back as the symbol ID, so the style's own is shown.
		if ( style.getSymbolID() >= 0 && style.getSymbolID() < symbolCombo.getItemCount() )
			symbolCombo.setSelectedIndex( style.getSymbolID() );
		// The Draw Symbol box is ticked when the style resolves to a symbol.
		symbolCheck.setSelected( style.getSymbol() != null );
		symbolSample.setPaint( style.getSymbolPaint() );
		symbolSizeText.setValue( style.getSymbolSize() );
		fontSelector.setObject( style.font );
		widthText.setText( Float.toString(style.lineWidth) );
		capCombo.setSelectedIndex( style.lineCap );
		joinCombo.setSelectedIndex( style.lineJoin );
		// Selects a built-in pattern for indices 0 to 4, or an appended stroke for larger ones.
		dashCombo.setSelectedIndex( style.dash );
		visibleCheck.setSelected( style.isVisible() );
		printableCheck.setSelected( style.isPrintable() );

		// A Color fill selects the "Solid Color" entry at index 0, and any other fill selects that
		// paint object itself.
		if ( paintCombo != null )
			paintCombo.setSelectedItem( style.getFillPaint() instanceof Color ? paintCombo.getItemAt( 0 ) : style.getFillPaint() );
		scaleSymbolCheck.setSelected( style.getScaleSymbol() );
		scaleTextCheck.setSelected( style.getScaleText() );
    }

	/**
	 * Copies every control into the given style. It is used both for the preview clone and,
	 * through applyChanges, for the edited style.
	 */
	public void getObject( FeatureStyle style ) {
		style.setCode( codeField.getText() );
		style.setMinScale( minText.getDoubleValue() );
		style.setMaxScale( maxText.getDoubleValue() );
		style.setDescription( nameField.getText() );
		// An unticked box stores a null paint, which setObject reads back as unticked.
		style.strokeColor = lineCheck.isSelected() ? lineSample.getPaint() : null;
        style.setFillPaint( fillCheck.isSelected() ? fillSample.getPaint() : null );
		style.textColor = textCheck.isSelected() ? textSample.getPaint() : null;
		style.font = fontSelector.getObject();
		style.setScaleLineWidth( scaleLineCheck.isSelected() );
		// Width is kept within (0, 10]: "25" becomes 10, "0" or "-3" becomes 0.1, and text that
		// does not parse, such as an empty field, becomes 1.
		try { 
			style.lineWidth = Float.valueOf(widthText.getText()).floatValue() ;
            if ( style.lineWidth > 10 )
                style.lineWidth = 10;
 			else if ( style.lineWidth <= 0 )
               style.lineWidth = 0.1f;
		} catch( NumberFormatException e ) {
			style.lineWidth = 1f;
		}
		style.lineCap = capCombo.getSelectedIndex();
		style.lineJoin = joinCombo.getSelectedIndex();
        // A Stroke entry is stored as the style's stroke and a built-in entry clears it; the dash
        // index is stored either way.
        Object v = dashCombo.getSelectedItem();
        if ( v instanceof Stroke )
            style.stroke = (Stroke)v;
        else
            style.stroke = null;
		style.dash = dashCombo.getSelectedIndex();
		// The symbol set is kept only when Draw Symbol is ticked, but the symbol index is stored
		// regardless and is -1 when nothing is selected.
		style.setSymbolSet( symbolCheck.isSelected() ? (SymbolSet)symbolSetCombo.getSelectedItem() : null );
		style.setSymbolID( symbolCombo.getSelectedIndex() );
		style.setSymbolPaint( symbolSample.getPaint() );
		style.setVisible( visibleCheck.isSelected() );
		style.setPrintable( printableCheck.isSelected() );
        // Must run after the setFillPaint call above: with Fill ticked, a Paint entry replaces that
        // fill, while the "Solid Color" string keeps the colour.
        if ( paintCombo != null )  {
 			Object o = paintCombo.getSelectedItem();
            if ( o instanceof Paint && fillCheck.isSelected() )
                style.setFillPaint( (Paint)o );
        }
		style.setScaleSymbol( scaleSymbolCheck.isSelected() );
		style.setSymbolSize( (float)symbolSizeText.getDoubleValue() );
		style.setScaleText( scaleTextCheck.isSelected() );
		style.setTextSize( (float)textSizeText.getDoubleValue() );
		style.setTextAnchor( textAlignmentChooser.getValue() );
	}

    /**
     * Commits the current control values to the style being edited.
     */
    public void applyChanges() {
		getObject( style );
    }

	/**
	 * A change is recognised only by the number of sets, so a list replaced by one of equal length
	 * keeps the old model.
	 */
	private void buildSymbolSetCombo() {
        Vector v = MapApplication.getInstance().getSymbolSets();
		if ( v.size() != lastSymbolSetSize) {
			// A new DefaultComboBoxModel built from a non-empty Vector selects its first element.
			// The symbol list is rebuilt explicitly right after.
			symbolSetCombo.setModel( new DefaultComboBoxModel(v) );
			buildSymbolCombo();
		}
		lastSymbolSetSize = v.size();
	}
	
	/**
	 * Lists the symbols of the selected set in index order, so a combo index equals a symbol ID;
	 * with no set selected the list is empty.
	 */
	private void buildSymbolCombo() {
		Vector v = new Vector();
		SymbolSet symbolSet = (SymbolSet)symbolSetCombo.getSelectedItem();
		if ( symbolSet != null )
			for ( int i = 0; i < symbolSet.getNumSymbols(); ++i )
				v.add( symbolSet.getSymbol(i) );
		symbolCombo.setModel( new DefaultComboBoxModel(v) );
	}

	/**
	 * Swing fires this once for the deselected item and once for the selected one, so a selection
	 * change updates the preview twice.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// The symbol list must be rebuilt before getObject reads the symbol index, or the index
		// would refer to the old set.
		if ( source == symbolSetCombo )
			buildSymbolCombo();
		getObject( sampleStyle );
		styleSample.repaint();
	}
	
	/**
	 * Fired by the paint samples, the font selector and Enter in the width field.
	 */
	public void actionPerformed( ActionEvent event) {
		getObject( sampleStyle );
		styleSample.repaint();
	}
	
	/**
	 * Every edit to the width document, keystroke by keystroke, goes through textValueChanged to
	 * refresh the preview.
	 */
	public void insertUpdate(DocumentEvent e) {
		textValueChanged( e );
	}
	
	public void removeUpdate(DocumentEvent e) {
		textValueChanged( e );
	}

	public void changedUpdate(DocumentEvent e) {
		textValueChanged( e );
	}

	/**
	 * Rewrites the preview clone from all controls, so a half-typed width is clamped or falls back
	 * to 1 in the preview.
	 */
	public void textValueChanged( DocumentEvent event ) {
		getObject( sampleStyle );
		styleSample.repaint();
	}
}
