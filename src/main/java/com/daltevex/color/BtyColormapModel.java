package com.daltevex.color;

import java.awt.Color;

/**
 * The default palette, blue to yellow: a straight blend from dark blue at 0 to yellow at 1.
 */
public class BtyColormapModel implements ColormapModel {

    private static final Color FROM = new Color(0, 0, 140);
    private static final Color TO = new Color(255, 230, 0);

    @Override
    public Color getColor(double fraction) {
        double t = Math.max(0, Math.min(1, fraction));
        return new Color((int) Math.round(FROM.getRed() + t * (TO.getRed() - FROM.getRed())),
                (int) Math.round(FROM.getGreen() + t * (TO.getGreen() - FROM.getGreen())),
                (int) Math.round(FROM.getBlue() + t * (TO.getBlue() - FROM.getBlue())));
    }
}
