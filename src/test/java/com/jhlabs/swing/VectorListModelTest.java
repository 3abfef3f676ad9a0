/*
 * Checks that VectorListModel writes its edits through to the Vector it was built on and tells
 * listeners of each change with the index range it touched.
 */
package com.jhlabs.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

class VectorListModelTest {

    @Test
    void editsGoToTheVectorAndFireEvents() {
        Vector v = new Vector();
        v.addElement("a");
        VectorListModel model = new VectorListModel(v);
        List<String> events = new ArrayList<>();
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { events.add("add " + e.getIndex0() + "-" + e.getIndex1()); }
            public void intervalRemoved(ListDataEvent e) { events.add("remove " + e.getIndex0() + "-" + e.getIndex1()); }
            public void contentsChanged(ListDataEvent e) { events.add("change " + e.getIndex0() + "-" + e.getIndex1()); }
        });
        model.addElement("b");
        model.insertElementAt("c", 0);
        model.removeElement("a");
        model.removeElementAt(0);
        model.contentsChanged(0, 0);
        // Starting from [a]: adding b gives index 1, [a,b]; inserting c at 0 gives [c,a,b];
        // removing a finds it at index 1, [c,b]; removing index 0 leaves [b].
        assertEquals(List.of("add 1-1", "add 0-0", "remove 1-1", "remove 0-0", "change 0-0"), events);
        assertEquals(List.of("b"), v);
    }
}
