/*
 * Groups the shapes of one data row so that a layer can treat them as one renderable. Each call is
 * passed to every part in the order the parts were added.
 */
package com.daltevex.application.cartoplot.worldwind;

import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.PreRenderable;
import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;
import java.util.List;

/**
 * Several shapes of one data row, pre-rendered and rendered as one renderable.
 */
public class MultiPrism implements Renderable, PreRenderable {

    private final List<Renderable> parts = new ArrayList<Renderable>();

    public void add(Renderable part) {
        parts.add(part);
    }

    @Override
    public void preRender(DrawContext dc) {
        // Parts that are not PreRenderable are skipped here but are still drawn by render.
        for (Renderable part : parts) {
            if (part instanceof PreRenderable) {
                ((PreRenderable) part).preRender(dc);
            }
        }
    }

    @Override
    public void render(DrawContext dc) {
        for (Renderable part : parts) {
            part.render(dc);
        }
    }
}
