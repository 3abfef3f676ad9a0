/*
 * Removes every selected feature in one task by calling removeFeature between startTask and
 * endTask.
 */
package com.jhlabs.map;

import java.util.Enumeration;

class ClearTask extends AddRemoveTask {
    
    public ClearTask(Map map) {
        super(map);
    }
    
    public String getPresentationName() {
        return "Clear";
    }
    
    public void doTask() {

        startTask();
        
		Enumeration e = map.selectedObjects();
        while (e.hasMoreElements()) {
            Feature feature = (Feature)e.nextElement();
            removeFeature(feature);
        }
        
        endTask();
    }
}
