package com.jhlabs.map;

import com.jhlabs.map.style.StyleMapper;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The theme holds a collection of styles that can be selected based on 
 * attribute values.
 */
public class Theme extends FeatureStyle
{
	/**
	 * The attribute whose value selects a sub-style.
	 */
	private String	attribute = "Latitude";
	private Vector	styles = new Vector();

	public Theme()
	{
	}
	
	/**
	 * Set the attribute that is used to choose between styles.
	 */
	public void setAttribute( String attribute )
	{
		this.attribute = attribute;
	}

	/**
	 * Get the attribute that is used to choose between styles.
	 */
	public String getAttribute()
	{
		return attribute;
	}
	
	/**
	 * Get the number of sub-styles in this theme.
	 */
	public int getChildCount()
	{
		return styles.size();
	}
	
	/**
	 * Get a specific sub-style in this theme.
	 */
	public FeatureStyle getStyle( int i )
	{
		return (FeatureStyle)styles.elementAt( i );
	}
	
	/**
	 * Get the list of sub-style.
	 */
	public Vector getStyles()
	{
		return styles;
	}
	
	/**
	 * Set the list of sub-style.
	 */
	public void setStyles( Vector styles )
	{
		// The vector is kept as given, not copied, and each style gets this theme as its owner.
		this.styles = styles;
		for ( Enumeration e = styles.elements() ; e.hasMoreElements() ; )
		{
			FeatureStyle style = (FeatureStyle)e.nextElement();
			style.setTheme( this );
		}
	}
	
	/**
	 * Get the style that is consistent with this attribute value.
	 */
	public FeatureStyle getThemeStyle( Feature f )
	{
		// The first style in list order whose mapper matches wins; a style without a mapper
		// matches nothing. The theme itself is returned when the attribute is absent or nothing
		// matches.
		Object	attrValue = f.getAttribute( attribute );
		if ( attrValue != null )
			for ( Enumeration e = styles.elements() ; e.hasMoreElements() ; )
			{
				FeatureStyle style = (FeatureStyle)e.nextElement();
				StyleMapper	mapper = style.getStyleMapper();
				if ( mapper != null && mapper.matchStyle( f, attrValue ) )
					return( style );
			}
		return( this );
	}

	public void write( MapWriter out )
	{
		out.startObject( "theme" );
		writeAttributes( out );
		out.endObject();
	}

	/**
	 * The theme's own settings, then its attribute and its sub-styles, each with its mapper.
	 */
	public void writeAttributes( MapWriter out )
	{
		super.writeAttributes( out );
		out.writeAttribute( "attribute", attribute );
		out.writeList( "styles", styles.elements() );
	}
}
