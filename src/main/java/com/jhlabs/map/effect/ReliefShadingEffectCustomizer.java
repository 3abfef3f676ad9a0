/*
 * Extends the lighting customizer with a colour map editor row, placed after the rows built by the
 * superclass constructor. setObject and applyChanges both also call the superclass, so the
 * lighting settings and the colormap are loaded and stored together.
 */
package com.jhlabs.map.effect;

import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.image.SplineColormap;
import com.jhlabs.image.SplineColormapEditor;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class ReliefShadingEffectCustomizer extends LightingEffectCustomizer {

    /**
     * Kept here because the superclass field is private; setObject fills both from the same
     * object.
     */
    private ReliefShadingEffect effect;
    private SplineColormapEditor editor;

    public ReliefShadingEffectCustomizer() {
        add( new JLabel("Color map:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        add( editor = new SplineColormapEditor( new SplineColormap() ) );
    }

    public void setObject( Object o ) {
        effect = (ReliefShadingEffect)o;
        editor.setColormap( effect.getColormap() );
        super.setObject( o );
    }

    public void applyChanges() {
        super.applyChanges();
        effect.setColormap( editor.getColormap() );
    }
}
