/*
 * Supplies price choices in euros for a picker as an ordered map from amount to label, with 0
 * labelled "egal". The steps widen from 10 up to 100, then 25 up to 200, then 100 up to 1300.
 * getPosForValue and getKeyForPos convert between a stored amount and the picker index, so 125
 * sits at index 11 and index 11 gives 125.
 */
package com.galrario.android.fewoapp.pickervalues;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PriceValues {

	public static LinkedHashMap<Integer,String> prices = new LinkedHashMap<Integer,String>();

	static {
		prices.put(0, "egal");
		prices.put(10, "10€");
		prices.put(20, "20€");
		prices.put(30, "30€");
		prices.put(40, "40€");
		prices.put(50, "50€");
		prices.put(60, "60€");
		prices.put(70, "70€");
		prices.put(80, "80€");
		prices.put(90, "90€");
		prices.put(100, "100€");
		prices.put(125, "125€");
		prices.put(150, "150€");
		prices.put(175, "175€");
		prices.put(200, "200€");
		prices.put(300, "300€");
		prices.put(400, "400€");
		prices.put(500, "500€");
		prices.put(600, "600€");
		prices.put(700, "700€");
		prices.put(800, "800€");
		prices.put(900, "900€");
		prices.put(1000, "1000€");
		prices.put(1100, "1100€");
		prices.put(1200, "1200€");
		prices.put(1300, "1300€");
	}
	
	/**
	 * Counts the entries before the first key equal to val. An amount not in the map runs past
	 * every entry and returns 26, the map's size.
	 */
	public static int getPosForValue(int val) {
		int pos = 0;
		for (Map.Entry<Integer, String> e: prices.entrySet()) {
			if (val == e.getKey()) {
				break;
			}
			else {
				pos++;
			}
		}
		return pos;
	}
	
	public static ArrayList<String> getValues() {
		ArrayList<String> l = new ArrayList<String>();
		l.addAll(prices.values());
		return l;
	}
	
	public static LinkedHashMap<Integer, String> getMap() {
		return prices;
	}
	
	public static int getKeyForPos(int pos) {
		return Iterables.get(prices.keySet(), pos);
	}
	
	public static int getKeyForValue(String value) {
		for (Map.Entry<Integer, String> e: prices.entrySet()) {
			if (e.getValue().equals(value)) return e.getKey();
		}
		return 0;
	}
}
