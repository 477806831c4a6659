/*
 * Supplies room-count choices for a picker, mapping 0 to "egal" and 1 to 5 to their digits, in
 * insertion order so that a picker index and its key coincide.
 */
package com.galrario.android.fewoapp.pickervalues;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoomValues {

	public static LinkedHashMap<Integer,String> rooms = new LinkedHashMap<Integer,String>();
	
	static {
		rooms.put(0, "egal");
		rooms.put(1, "1");
		rooms.put(2, "2");
		rooms.put(3, "3");
		rooms.put(4, "4");
		rooms.put(5, "5");
	}

	public static ArrayList<String> getValues() {
		ArrayList<String> l = new ArrayList<String>();
		l.addAll(rooms.values());
		return l;
	}
	
	public static LinkedHashMap<Integer, String> getMap() {
		return rooms;
	}
	
	public static int getKeyForPos(int pos) {
		return Iterables.get(rooms.keySet(), pos);
	}
	
	public static int getKeyForValue(String value) {
		for (Map.Entry<Integer, String> e: rooms.entrySet()) {
			if (e.getValue().equals(value)) return e.getKey();
		}
		// A label not in the map, such as "6", or a null label falls back to 0, the key of "egal".
		return 0;
	}

}
