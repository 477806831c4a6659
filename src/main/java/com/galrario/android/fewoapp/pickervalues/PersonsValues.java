/*
 * Supplies person-count choices for a picker, mapping 0 to "egal" and 1 to 12 to their own digits
 * in insertion order. Because each key equals its position, getKeyForPos(n) returns n for 0 to 12,
 * and getValue can be called with a picker index directly.
 */
package com.galrario.android.fewoapp.pickervalues;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersonsValues {

	public static LinkedHashMap<Integer,String> persons = new LinkedHashMap<Integer,String>();
	static {
		persons.put(0, "egal");
		persons.put(1, "1");
		persons.put(2, "2");
		persons.put(3, "3");
		persons.put(4, "4");
		persons.put(5, "5");
		persons.put(6, "6");
		persons.put(7, "7");
		persons.put(8, "8");
		persons.put(9, "9");
		persons.put(10, "10");
		persons.put(11, "11");
		persons.put(12, "12");
	}

	public static String getValue(int pos) {
		// Looks up by key, not by position, so an index past 12 gives null from the map.
		return persons.get(pos);
	}

	public static ArrayList<String> getValues() {
		ArrayList<String> l = new ArrayList<String>();
		l.addAll(persons.values());
		return l;
	}
	
	public static LinkedHashMap<Integer, String> getMap() {
		return persons;
	}
	
	public static int getKeyForPos(int pos) {
		return Iterables.get(persons.keySet(), pos);
	}
	
	public static int getKeyForValue(String value) {
		for (Map.Entry<Integer, String> e: persons.entrySet()) {
			if (e.getValue().equals(value)) return e.getKey();
		}
		return 0;
	}
	
}
