/*
 * Lists the map's styles in a single-selection list built on the map's own styles model, so styles
 * added or removed through the map show up without copying. StyleCellRenderer draws each row with
 * a StyleIcon swatch and three 16-pixel tick columns at the right edge (visible, printable,
 * current). ListTitles labels those columns, and ClickAdapter turns a press in them into a flag
 * change. Selection changes reach itemSelected through valueChanged, and button presses reach
 * actionPerformed, which dispatches to doNew, doDelete, doEdit and doApply.
 */
package com.jhlabs.map;

import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.swing.VectorListModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StylePanel extends InspectorPanel
	implements ListSelectionListener {
	
	protected JList list;
	private JScrollPane scrollPane;
	private JButton deleteButton, editButton, newButton, assignButton, doneButton;
	protected VectorListModel styles;
	private EditStyleDialog dialog;
	
	/**
	 * Uses the list row under the press only to find a cell and its bounds; the style it changes
	 * is the list's selected one, read through selectedStyle.
	 */
	private static class ClickAdapter extends MouseAdapter {
		private final StylePanel stylePanel;
		
        public void mousePressed(MouseEvent e) {
			int index = stylePanel.list.locationToIndex(new Point(e.getX(), e.getY()));
			
			if (index != -1) {
				Rectangle cellBounds = stylePanel.list.getCellBounds(index,index);
				FeatureStyle style = stylePanel.selectedStyle();
				
				if (style != null) {					
					// Column counted from the right edge, 16 pixels per tick column
					int x = (cellBounds.x + cellBounds.width-e.getX())/16;
					
					// Example: in a 200-pixel cell at x 0, a press at x 190 gives (200-190)/16 =
					// 0, the visible column. A press at 170 gives 1, printable, and at 160 gives
					// 2, current style. Presses further left give 3 or more and match no case.
					switch (x) {
					case 0: {
						style.setVisible(!style.isVisible());
						stylePanel.map.repaint();
					} break;
					
					case 1: {
						style.setPrintable(!style.isPrintable());
					} break;
					
					case 2: 
						stylePanel.map.setCurrentStyle(style);
						stylePanel.list.repaint();
						break;
					}
					
					// Columns 0 and 1 changed a flag on this one style, so only its row is
					// reported as changed. Column 2 repaints the whole list instead, because the
					// tick on the previously current style must be cleared as well.
					if(x <= 1)
						((VectorListModel)stylePanel.list.getModel()).contentsChanged( index, index );
				}
			}
		}

		ClickAdapter(StylePanel stylePanel) {
			this.stylePanel = stylePanel;
		}
	};
		
	/**
	 * Column header for the scroll pane. It draws the current, printable and visible icons at 48,
	 * 32 and 16 pixels from the right edge, lining up with the renderer's ticks, and gives a
	 * tooltip for each column by the same right-edge arithmetic.
	 */
	static class ListTitles extends JLabel {
		private final StylePanel stylePanel;
		private Icon visibleIcon, activeIcon, printableIcon;
		
		public ListTitles(StylePanel stylePanel) {
			this.stylePanel = stylePanel;
			activeIcon = new ImageIcon(getClass().getResource("active.gif"));
			visibleIcon = new ImageIcon(getClass().getResource("visible.gif"));
			printableIcon = new ImageIcon(getClass().getResource("printable.gif"));
			ToolTipManager.sharedInstance().registerComponent(this);
		}
		
		public Dimension getPreferredSize() {
			return new Dimension(64, 16);
		}
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int w = getSize().width;
			visibleIcon.paintIcon(this, g, w-16, 0);
			printableIcon.paintIcon(this, g, w-32, 0);
			activeIcon.paintIcon(this, g, w-48, 0);
			
			int h = getSize().height-1;
			g.setColor(Color.darkGray);
			g.drawLine(0, h, w, h);
		}
		
		public String getToolTipText( MouseEvent event ) {
			int x = (getSize().width-event.getX())/16;
			switch ( x ) {
				case 0: return "Style is visible";
				case 1: return "Style is printable";
				case 2: return "Style is the current drawing style";
			}
			return null;
		}
		
	};
	
	/**
	 * A 24 by 16 swatch that previews the first of symbol, fill, stroke colour or text paint the
	 * style defines. A null style paints nothing and reports zero width, which is how theme rows
	 * get no swatch.
	 */
	class StyleIcon implements Icon {

		private FeatureStyle style;

		//-----------------------------------------------------			
		public StyleIcon(FeatureStyle style) {
			this.style = style;
		}
		
		//-----------------------------------------------------			
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (style == null) 
				return;
		
			Graphics2D g2d = (Graphics2D)g;
			Font saveFont = g.getFont();
			
			if (style.getSymbol() != null) {
				g.setColor(Color.black);
				
				Symbol symbol = style.getSymbol();
				int w = symbol.getSymbolWidth();
				int h = symbol.getSymbolHeight();
				
				// Example: an 8 by 8 symbol with origin -4,-4 is painted at (24-8)/2+4 = 12 and
				// (16-8)/2+4 = 8, the centre of the cell.
				if (w <= 16 && h <= 16) {
					// No need for scaling, symbol.paintSymbol handles translation
					
					symbol.paintSymbol(c, g, 
						 (24-symbol.getSymbolWidth())/2 - symbol.getSymbolXOrigin(),
					     (16-symbol.getSymbolHeight())/2 - symbol.getSymbolYOrigin());
				} else {
					// Larger symbols are scaled about the point 12,8, and the saved transform is
					// restored afterwards so later painting on g is not scaled. A 32 by 32 symbol
					// gets min(24/32, 16/32) = 0.5.
					AffineTransform t = g2d.getTransform();
				
					g2d.translate(12, 8);
					float scale = Math.min(24.0f/symbol.getSymbolWidth(), 16.0f/symbol.getSymbolHeight());
					g2d.scale(scale, scale);
					symbol.paintSymbol(c, g, 0, 0);
					
					g2d.setTransform(t);
				}
			} else if (style.getFillPaint() != null) {
				g2d.setPaint(style.getFillPaint());
				g.fillRect(x+1, y+1, 23, 14);
				if (style.getStrokePaint() != null) {
					g2d.setPaint(style.getStrokePaint());
					g2d.drawRect(x+1, y+1, 22, 13);
				}
			} else if (style.strokeColor != null) {
				g2d.setPaint(style.strokeColor);
				BasicStroke bs = new BasicStroke( style.lineWidth,
														style.lineCap,
														style.lineJoin,
														10.0f,
														FeatureStyle.dashStyles[style.dash],
														0.0f);
				g2d.setStroke(bs);	
				paintLine(g, x, y);
				g2d.setStroke( new BasicStroke() );		
			} else if (style.getTextPaint() != null) {
				g2d.setPaint(style.getTextPaint());
				g2d.setFont(style.font);
				g2d.drawString("Abc", x, y+12);
			}
			
			g2d.setFont(saveFont);
		}
		
		//-----------------------------------------------------			
		private void paintLine(Graphics g, int x, int y) {
			g.drawLine(x+2, y+9, x+8, y+1);
			g.drawLine(x+8, y+1, x+16,y+14);
			g.drawLine(x+16,y+14,x+20,y+7);
		}
		
		//-----------------------------------------------------			
		public int getIconWidth() {
			return style == null ? 0 : 24;
		}
		
		//-----------------------------------------------------			
		public int getIconHeight() {
			return 16;
		}
	};
	
	/**
	 * Keeps the row's style in a field because paintComponent, which runs after
	 * getListCellRendererComponent, needs it to decide which columns get a tick.
	 */
	static class StyleCellRenderer extends DefaultListCellRenderer
	{
		private final StylePanel stylePanel;
		private FeatureStyle style;
		private Font normalFont, boldFont;
		
		//-----------------------------------------------------			
		public StyleCellRenderer(StylePanel stylePanel) {
			this.stylePanel = stylePanel;
		}
		
		//-----------------------------------------------------			
		public Component getListCellRendererComponent( JList list, Object value,
                                                   int index, boolean isSelected, boolean cellHasFocus )
		{
			style = (FeatureStyle)value;
			// Both fonts are captured on first use, before any setFont call. Later calls to
			// getFont would return whatever font the previous row had set.
			if (normalFont == null) {
				normalFont = getFont();
				boldFont = normalFont.deriveFont(Font.BOLD);
			}
			String name = style.toString();
			// A 25-character name is cut to its first 19 characters plus "...", which gives 22
			// characters.
			if (name.length() > 20)
				name = name.substring(0, 19)+"...";
			
			super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			
			if (style instanceof Theme) {
				setFont(boldFont);
				setIcon(stylePanel.new StyleIcon(null));
			} else {
				setFont(normalFont);	
				setIcon(stylePanel.new StyleIcon(style));
			}
			
			return this;
		}
		
		//-----------------------------------------------------			
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Dimension size = getSize();
			
			paintTick(g, size.width-16, style.isVisible(), true);
			paintTick(g, size.width-32, style.isPrintable(), true);
			paintTick(g, size.width-48, style == stylePanel.map.getCurrentStyle(), true);
		}
		
		//-----------------------------------------------------			
		private void paintTick(Graphics g, int x, boolean ticked, boolean enabled) {
			// An unticked column is left blank. A tick is a 2-pixel check mark drawn at fixed y 5
			// to 11 within its 16-pixel column.
			if (ticked) {
				g.setColor(enabled ? Color.black : Color.gray);
				BasicStroke bs = new BasicStroke( 2.0f,
														BasicStroke.CAP_BUTT,
														BasicStroke.JOIN_MITER,
														10.0f,
														null,
														0.0f);
				((Graphics2D)g).setStroke(bs);
				g.drawLine(x+5, 9, x+7, 11);
				g.drawLine(x+7, 11, x+13, 5);
			}
		}
	};
	
	/////////////////////////////////////////////////////////
	public StylePanel(Inspector inspector, MapController controller, Map map) {
		super(inspector, controller, map);
		
		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
		
		styles = map.getStylesModel();
		
		list = new JList(styles);
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION  );
		scrollPane = new JScrollPane( list );
		scrollPane.setColumnHeaderView( new ListTitles(this) );
		
		add( scrollPane, BorderLayout.CENTER );
		
		list.setCellRenderer( new StyleCellRenderer(this) );
		list.addMouseListener(new ClickAdapter(this));
		list.getSelectionModel().addListSelectionListener(this);
		
		JPanel panel;
		add( panel = new JPanel(), BorderLayout.SOUTH );
		panel.add( newButton = makeButton( "New", "Create a new style", "/com/jhlabs/app/New24.gif" ) );
		panel.add( deleteButton = makeButton( "Remove", "Permanently remove the selected style", "Delete24.gif" ) );
		panel.add( editButton = makeButton( "Edit", "Edit the selected style", "Properties24.gif" ) );
		panel.add( assignButton = makeButton( "Assign", "Assigns style to all selected features", "/images/Assign24.gif" ) );
		// doneButton stays null when the inspector needs no Done button, so no event source
		// matches it.
		if (inspector.needsDoneButton())
			panel.add( doneButton = makeButton( "Done", "Hide this window", "Close24.gif" ) );

		new DoubleClickAdapter(this, list);
		// reset must run after the buttons exist, because itemSelected enables or disables them.
		// With nothing selected yet, it disables Remove, Edit and Assign.
		reset();
	}
	
	/////////////////////////////////////////////////////////
	public void setMap(Map map) {
		super.setMap(map);
		
		// The styles field is replaced together with the list model, so selectedStyle indexes the
		// model the list actually shows.
		list.setModel( styles = map.getStylesModel() );
		list.setSelectedValue(map.getCurrentStyle(), true);
	}
	
	/////////////////////////////////////////////////////////
	public void reset() {
		itemSelected();
	}
	
	/////////////////////////////////////////////////////////
	private FeatureStyle selectedStyle() {
		int index = list.getSelectedIndex();
		if (index >= 0) {
			return (FeatureStyle)styles.elementAt(index);
		}
		return null;
	}
	
	/////////////////////////////////////////////////////////
	private void itemSelected() {
		FeatureStyle style = selectedStyle();
		if (style != null) {
			deleteButton.setEnabled(true);
			assignButton.setEnabled(true);
			editButton.setEnabled(true);
			map.setCurrentStyle(style);
		} else {
			deleteButton.setEnabled(false);
			assignButton.setEnabled(false);
			editButton.setEnabled(false);
		}
	}
	
	/////////////////////////////////////////////////////////
	private void doNew() {
		FeatureStyle style = new FeatureStyle();
		style.setCode( map.uniqueCode() );
		style.setDescription(  "New Style" );
		map.addStyle(style);
		// Selects and scrolls to the last row of the shared model; itemSelected then makes that
		// row's style current.
		int i = styles.size()-1;
		list.setSelectionInterval(i, i);
		list.ensureIndexIsVisible(i);
		itemSelected();
	}
	
	/////////////////////////////////////////////////////////
	private void doApply() {
		FeatureStyle style = selectedStyle();
		if (style != null) {
			Enumeration enumeration = map.selectedObjects();
			Feature feature;
			
			while (enumeration.hasMoreElements()) { 
				feature = (Feature)enumeration.nextElement();
				feature.setStyle(style);
				map.repaint(feature);
			}
		}
	}
	
	/////////////////////////////////////////////////////////
	private void doDelete() {
		FeatureStyle style = selectedStyle();
		if (style != null) {
			int index = list.getLeadSelectionIndex();
			map.removeStyle(style);
			
			int size = list.getModel().getSize()-1;
			// The old lead index is clamped to the new last index. Deleting row 4 of 5 therefore
			// selects row 3.
			index = index <= size ? index : size;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
			// An emptied list gives index -1, which selects nothing, so itemSelected is called
			// directly to disable the buttons.
			if (index==-1) 
				 itemSelected();
			map.repaint();
		}
	}
	
	/////////////////////////////////////////////////////////
	private void doEdit() {
		// Themes get a new EditThemeDialog on each edit, while other styles reuse one
		// EditStyleDialog created on first use. The list is repainted after the dialog is shown so
		// that edited names and swatches appear.
		FeatureStyle style = selectedStyle();
		if (style instanceof Theme) {
			EditThemeDialog d = new EditThemeDialog(controller.getFrame());
			d.editStyle( map, style );
			d.setVisible(true);
			list.repaint();
		} else {
			if (dialog == null)
				dialog = new EditStyleDialog(controller.getFrame());
			dialog.editStyle( map, style );
			dialog.setVisible(true);
			list.repaint();
		}
	}
	
	//---------------------------------------------------------
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == deleteButton) {
			doDelete();
		} else if (source == assignButton) {
			doApply();
		} else if (source == editButton || source == list) {
			doEdit();
		} else if (source == newButton) {
			doNew();
		} else if (source == doneButton) {
			inspector.close();
		}		
	}
	
	//---------------------------------------------------------
	public void valueChanged(ListSelectionEvent e) {
		itemSelected();
	}
	
}
