package com.galrario.android.fewoapp.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galrario.android.fewoapp.model.Region;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Helpers for countries, stars and arrival days.
 */
public class FewoTools {

	/** Country codes shown first, in this order; the first one is the default country. */
	private static final String[] TOP_COUNTRIES = { "DE", "AT", "IT" };

	private static final String[] WEEKDAYS = { "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag" };

	/**
	 * Moves the top countries to the head of the list (same list returned).
	 */
	public static ArrayList<Region> addTopCountries(ArrayList<Region> countries) {
		for (int i = TOP_COUNTRIES.length - 1; i >= 0; i--) {
			for (Region r : countries) {
				if (TOP_COUNTRIES[i].equalsIgnoreCase(r.getRegionId())) {
					countries.remove(r);
					countries.add(0, r);
					break;
				}
			}
		}
		return countries;
	}

	/**
	 * Flag drawable "flag_" + code, null when there is none.
	 */
	public static Drawable getFlagForCountry(String id, Context ctx) {
		if (id == null)
			return null;
		int res = ctx.getResources().getIdentifier("flag_" + id.toLowerCase(), "drawable", ctx.getPackageName());
		return res == 0 ? null : ctx.getResources().getDrawable(res);
	}

	/** HTML stars before the title, "" for no stars */
	public static String getStarString(int stars) {
		return stars > 0 ? StringUtils.repeat("&#9733;", stars) + " " : "";
	}

	/** Arrival day: 1 = Montag ... 7 = Sonntag, anything else = beliebig */
	public static String getAnreiseText(int day) {
		return day >= 1 && day <= 7 ? WEEKDAYS[day - 1] : "beliebig";
	}
}
