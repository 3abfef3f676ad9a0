/*
 * Swing panel that edits a LightingEffect. The constructor lays out one labelled row per setting,
 * setObject copies the effect's values into the controls, and applyChanges writes the control
 * values back into that same effect. setObject must run before applyChanges, because applyChanges
 * writes through the reference that setObject stores.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.ui.ColorSample;
import com.sun.glf.goodies.LitSurfaceType;

import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

class LightingEffectCustomizer extends JPanel implements Customizer, Validatable {

	private JSlider bevelRadiusSlider;
	private JSlider bevelHeightSlider;
	private JSlider lightDirSlider;
	private JSlider ambientSlider;
	private ColorSample lightColorWell;
	private JComboBox surfaceTypeCombo;

	private LightingEffect effect;

    public LightingEffectCustomizer() {
        setLayout( new ParagraphLayout() );
        add( new JLabel("Light Direction:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        // Degrees; ReliefShadingEffect converts this value to radians for its light vector.
        add( lightDirSlider = new JSlider(0,360,0) );
		lightDirSlider.setPaintTicks(true);
		lightDirSlider.setMajorTickSpacing(90);
		lightDirSlider.setMinorTickSpacing(30);
		lightDirSlider.setPaintLabels(true);

        add( new JLabel("Ambient Light:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        // Ambient is held as a fraction, and this slider shows it as a percentage. setObject and
        // applyChanges do the conversion.
        add( ambientSlider = new JSlider(0,100,0) );
		ambientSlider.setPaintTicks(true);
		ambientSlider.setMajorTickSpacing(50);
		ambientSlider.setMinorTickSpacing(10);
		ambientSlider.setPaintLabels(true);

        add( new JLabel("Light Color:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        add( lightColorWell = new ColorSample() );

        add( new JLabel("Surface Type:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        add( surfaceTypeCombo = new JComboBox() );
		// Items are matched by position: the selected index goes straight to the effect, and
		// ReliefShadingEffect uses it to index LitSurfaceType.enumValues, so reordering these
		// calls changes which type a stored number selects.
		surfaceTypeCombo.addItem(LitSurfaceType.NORMAL);
		surfaceTypeCombo.addItem(LitSurfaceType.MATTE);
		surfaceTypeCombo.addItem(LitSurfaceType.SHINY);
		surfaceTypeCombo.addItem(LitSurfaceType.METALLIC);

        add( new JLabel("Bevel Radius:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        add( bevelRadiusSlider = new JSlider(0,20,0) );
		bevelRadiusSlider.setPaintTicks(true);
		bevelRadiusSlider.setMajorTickSpacing(5);
		bevelRadiusSlider.setPaintLabels(true);

        add( new JLabel("Bevel Height:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
        // Signed because ReliefShadingEffect passes the sign and the magnitude of the bevel height
        // to ElevationMap separately.
        add( bevelHeightSlider = new JSlider(-80,80,0) );
		bevelHeightSlider.setPaintTicks(true);
		bevelHeightSlider.setMajorTickSpacing(40);
		bevelHeightSlider.setMinorTickSpacing(10);
		bevelHeightSlider.setPaintLabels(true);
    }

	public void setObject( Object o ) {
		effect = (LightingEffect)o;
		lightDirSlider.setValue(effect.getLightDirection());
		// The cast truncates, so an ambient of 0.355 shows as 35 and applyChanges writes back
		// 0.35.
		ambientSlider.setValue((int)(effect.getAmbient()*100));
		bevelRadiusSlider.setValue(effect.getBevelRadius());
		bevelHeightSlider.setValue(effect.getBevelHeight());
		lightColorWell.setColor(effect.getLightColor());
		// JComboBox throws if the stored number is not an index of the four items added above.
		surfaceTypeCombo.setSelectedIndex(effect.getLitSurfaceType());
	}

    public void applyChanges() {
		effect.setLightDirection( lightDirSlider.getValue() );
        // Dividing by 100.0 makes this a floating-point division, so 35 becomes 0.35.
        effect.setAmbient( ambientSlider.getValue() / 100.0 );
		effect.setBevelRadius(bevelRadiusSlider.getValue());
		effect.setBevelHeight(bevelHeightSlider.getValue());
		effect.setLightColor(lightColorWell.getColor());
		effect.setLitSurfaceType(surfaceTypeCombo.getSelectedIndex());
	}
}
