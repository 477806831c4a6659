package com.galrario.android.fewoapp.classes;

/**
 * App-wide constants: animation times and the backend's base URL.
 */
public class Settings {

	/** Fade-in of the notice overlays, in ms. */
	public static final int NOTI_FADE_TIME = 500;
	/** Fade-in of grids and listing content, in ms. */
	public static final int FADEIN_TIME = 400;
	/** Fade-out of a row before it is removed, in ms. */
	public static final int ITEM_DEL_FADE_TIME = 300;

	/** Base URL of the backend; every loader request starts with it. */
	public static String baseUrl = "http://127.0.0.1:8089/";
}
