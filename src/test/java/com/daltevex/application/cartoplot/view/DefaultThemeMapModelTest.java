/*
 * Checks that DefaultThemeMapModel derives each row's colour, size and height from whichever
 * columns its selections name, and that changing the colour column fires one listener event. The
 * three rows share the name "A" in rows 0 and 2, and their numbers set the ranges that the
 * normalized values come from.
 */
package com.daltevex.application.cartoplot.view;

import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class DefaultThemeMapModelTest {

    private DefaultThemeMapModel<Integer, String> createModel() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "name,population,height,lat,lon\n"
                        + "A,0,50,47.4,8.5\n"
                        + "B,25,100,48.1,11.6\n"
                        + "A,100,200,52.5,13.4\n"));
        return new DefaultThemeMapModel<>("test", frame, new SimpleSingleSelection<Integer>(),
                new SimpleSelection<Integer>(), new SimpleFilter<Integer>());
    }

    @Test
    void colorSizeAndHeightFollowTheChosenColumns() throws Exception {
        DefaultThemeMapModel<Integer, String> model = createModel();

        // The first numeric column colours the rows from the start: lowest and highest differ.
        assertEquals("population", model.getColorSelection().getSelected());
        // Population 0 in row 0 and 100 in row 2 are the column's extremes, so their colours must
        // differ.
        assertNotNull(model.getColor(0));
        assertNotEquals(model.getColor(0), model.getColor(2));

        // A categorical map on the name column: equal names share a colour, others differ.
        model.getColorSelection().setSelected("name");
        // The test both selects the name column and installs a categorical map for it before
        // reading colours.
        model.setCurrentColorMap("name", model.getCategoricalColorMap("name"));
        assertEquals(model.getColor(0), model.getColor(2));
        assertNotEquals(model.getColor(0), model.getColor(1));

        model.getSizeSelection().setSelected("population");
        // The expected sizes match the square root of value over the largest value: 25 / 100 =
        // 0.25, whose root is 0.5.
        assertEquals(0.0, model.getNormalizedSize(0), 1e-9);
        assertEquals(0.5, model.getNormalizedSize(1), 1e-9);
        assertEquals(1.0, model.getNormalizedSize(2), 1e-9);

        model.getHeightSelection().setSelected("height");
        // Heights match value over the largest value without any offset: 50 / 200 = 0.25, not (50
        // − 50) / 150 = 0.
        assertEquals(0.25, model.getNormalizedHeight(0), 1e-9);
        assertEquals(1.0, model.getNormalizedHeight(2), 1e-9);
    }

    @Test
    void changingTheColorColumnTellsListenersOnce() throws Exception {
        DefaultThemeMapModel<Integer, String> model = createModel();
        // A one-element array lets the lambda count events.
        int[] events = {0};
        model.addThemeMapListener(() -> events[0]++);
        model.getColorSelection().setSelected("height");
        // One selection change must produce one notification, not one per derived property.
        assertEquals(1, events[0]);
    }
}
