/*
 * Supplies floor-area choices for a picker as an ordered map from square-metre thresholds to
 * labels, with key 0 labelled "egal". Picker positions follow insertion order: getValues lists the
 * labels in that order, and getKeyForPos turns a chosen index back into its key, so index 3 gives
 * 75.
 */
package com.galrario.android.fewoapp.pickervalues;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AreaValues {

	public static LinkedHashMap<Integer, String> areas = new LinkedHashMap<Integer, String>();
	
	static {
		areas.put(0, "egal");
		areas.put(25, "25qm");
		areas.put(50, "50qm");
		areas.put(75, "75qm");
		areas.put(100, "100qm");
		areas.put(125, "125qm");
		areas.put(150, "150qm");
		areas.put(175, "175qm");
		areas.put(200, "200qm");
		areas.put(225, "225qm");
		areas.put(250, "250qm");
		areas.put(275, "275qm");
		areas.put(300, "300qm");
	}

	public static ArrayList<String> getValues() {
		ArrayList<String> l = new ArrayList<String>();
		l.addAll(areas.values());
		return l;
	}
	
	public static int getKeyForPos(int pos) {
		return Iterables.get(areas.keySet(), pos);
	}
	
	public static LinkedHashMap<Integer, String> getMap() {
		return areas;
	}
	
	public static int getKeyForValue(String value) {
		for (Map.Entry<Integer, String> e: areas.entrySet()) {
			if (e.getValue().equals(value)) return e.getKey();
		}
		// A label that is not in the map also returns 0, the key of "egal".
		return 0;
	}
}
