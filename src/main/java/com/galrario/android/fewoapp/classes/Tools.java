package com.galrario.android.fewoapp.classes;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.ActionBar;
import android.util.Patterns;

import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Search;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers: dates, loader ids, device type, text cleaning.
 */
public class Tools {

	/** Short German date, e.g. 24.12.2015; also the date format of the contact request. Main thread only. */
	public static DateFormat shortFormater = new SimpleDateFormat("dd.MM.yyyy");

	private static int lastId = 0;

	/**
	 * Unique loader id, counting up from 1 (never 0 or -1).
	 */
	public static synchronized int giveId() {
		return ++lastId;
	}

	/** null for null or unparseable text */
	public static Date dateFromString(String s) {
		try {
			return s == null ? null : shortFormater.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date addWeekToDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c.getTime();
	}

	public static Date getNow() {
		return new Date();
	}

	/** current month 1-12 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static GlobalApp.deviceType getDeviceType(Context ctx) {
		switch (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL: return GlobalApp.deviceType.s;
			case Configuration.SCREENLAYOUT_SIZE_LARGE: return GlobalApp.deviceType.l;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: return GlobalApp.deviceType.xl;
			default: return GlobalApp.deviceType.n;
		}
	}

	/** 0 (ConnectionResult.SUCCESS) when Google Play services can be used */
	public static int getPlayServicesStatus(Context ctx) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
	}

	/** Online id of a listing, e.g. "FW1001" or " fw1001 ": up to 3 letters, then at least 3 digits */
	public static boolean isOnlineId(String s) {
		return s != null && s.trim().matches("[A-Za-z]{0,3}[0-9]{3,}");
	}

	/** Server text for display: never null, line breaks as \n, other tags dropped */
	public static String filterText(String s) {
		if (s == null)
			return "";
		return removeHtml(s.replaceAll("(?i)<br\\s*/?>", "\n")).replace("\r", "").replace("&nbsp;", " ");
	}

	public static String removeHtml(String s) {
		return s.replaceAll("<[^>]*>", "");
	}

	public static String removeUmlauts(String s) {
		return s.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
				.replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
	}

	public static boolean validateMail(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
	}

	public static void setActionBarTitleForSearch(ActionBar ab, Search search) {
		if (ab != null && search != null)
			ab.setTitle(search.getSearchDescription());
	}

	public static void setActionBarTitleForSingleExpose(ActionBar ab, Expose expose) {
		if (ab != null && expose != null)
			ab.setTitle(expose.getTitle());
	}
}
