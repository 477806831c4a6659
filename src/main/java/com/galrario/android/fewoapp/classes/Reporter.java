/*
 * Routes handled exceptions to the app's Log wrapper under the tag REP; init only writes a debug
 * line.
 */
package com.galrario.android.fewoapp.classes;

import android.content.Context;

/**
 * Reporting of handled exceptions; only logs them.
 */
public class Reporter {

	public static void init(Context context) {
		Log.d("REP", "Reporter init");
	}

	public static void handledExc(String msg) {
		Log.e("REP", msg);
	}

	public static void handledExc(Throwable t) {
		Log.e("REP", String.valueOf(t), t);
	}
}
