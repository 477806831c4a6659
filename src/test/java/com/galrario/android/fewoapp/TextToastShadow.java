package com.galrario.android.fewoapp;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toasts have no view; on Android an app targeting SDK below 30 (this one: 27)
 * gets one, and the app styles it through getView(). This shadow gives text toasts a TextView.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast t = ShadowToast.makeText(context, text, duration);
		TextView v = new TextView(context);
		v.setText(text);
		t.setView(v);
		return t;
	}
}
