package com.jhlabs.map.effect;

import com.jhlabs.map.LayerEffect;
import com.jhlabs.map.MapWritable;
import com.jhlabs.map.MapWriter;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Base of the layer effects: an effect asks for its layer to be drawn off screen, has no
 * customizer unless it supplies one, and writes its bean properties into the map file, from
 * which MapReader sets them back by the same names.
 */
public abstract class AbstractLayerEffect implements LayerEffect, MapWritable {

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public boolean compositeSeparately() {
        return true;
    }

    /**
     * Returns a copy of the image in the given type.
     */
    static BufferedImage convert(BufferedImage image, int type) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D g = copy.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    public Component getCustomizer() {
        return null;
    }

    /**
     * Writes every property that has both a getter and a setter, under the name the bean
     * Introspector gives it (the name MapReader looks the setter up by); null values are left out.
     */
    public void writeAttributes(MapWriter out) {
        try {
            PropertyDescriptor[] pd = Introspector.getBeanInfo(getClass(), AbstractLayerEffect.class).getPropertyDescriptors();
            for (int i = 0; i < pd.length; i++) {
                if (pd[i].getReadMethod() != null && pd[i].getWriteMethod() != null)
                    out.writeAttribute(pd[i].getName(), pd[i].getReadMethod().invoke(this));
            }
        } catch (Exception e) {
            throw new RuntimeException("Can't write " + this + ": " + e, e);
        }
    }
}
