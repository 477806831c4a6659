package com.galrario.android.fewoapp.classes;

/**
 * Wrapper for android.util.Log; debug output can be switched off in one place.
 */
public class Log {

	public static boolean debug = true;

	public static void d(String tag, String msg) {
		if(debug)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
