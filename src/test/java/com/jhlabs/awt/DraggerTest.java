/*
 * Records each Dragger hook call through an anonymous subclass and drives it with a press, two
 * drags and a release. The first drag only draws, each later drag first erases at the old position
 * and then draws at the new one, and the release erases the last drawing before ending with
 * dragged set.
 */
package com.jhlabs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DraggerTest {

    /** Each drag erases the previous drawing at its old position before drawing at the new one. */
    @Test
    void dragErasesBeforeMovingAndEndsOnRelease() {
        List<String> calls = new ArrayList<>();
        Dragger d = new Dragger() {
            public boolean doStartDrag() { calls.add("start " + startX + "," + startY); return true; }
            public void doDrag(boolean erase) { calls.add((erase ? "erase " : "draw ") + currX + "," + currY); }
            public void doEndDrag() { calls.add("end " + currX + "," + currY + (dragged ? " dragged" : "")); }
        };
        d.mousePressed(event(MouseEvent.MOUSE_PRESSED, 1, 1));
        d.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 5, 5));
        d.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 9, 7));
        d.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 9, 7));
        assertEquals(List.of("start 1,1", "draw 5,5", "erase 5,5", "draw 9,7", "erase 9,7", "end 9,7 dragged"), calls);
    }

    private static MouseEvent event(int id, int x, int y) {
        // Each event comes from a new Canvas and has a click count of 1, no modifiers and no popup
        // trigger.
        return new MouseEvent(new Canvas(), id, 0L, 0, x, y, 1, false);
    }
}
