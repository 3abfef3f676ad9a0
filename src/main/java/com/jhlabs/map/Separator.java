/*
 * A Swing component that reports one fixed size as its preferred, minimum and maximum size, so
 * layouts give it exactly that space.
 */
package com.jhlabs.map;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A fixed-size separator component.
 */
class Separator extends JComponent {
    private Dimension dimension;

    public Separator() {
        // The default is a 4 by 4 pixel gap.
        this( new Dimension(4, 4) );
    }

    public Separator( Dimension dimension ) {
            this.dimension = dimension;
    }

    public Dimension getPreferredSize() {
        return dimension;
    }

    public Dimension getMinimumSize() {
        return dimension;
    }

    public Dimension getMaximumSize() {
        return dimension;
    }
}
