package com.galrario.android.fewoapp;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast as a device gives it to an app targeting API 27: Toast.makeText returns a toast with its text
 * view, so getView() is not null (Robolectric's own shadow never makes that view).
 */
@Implements(Toast.class)
public class DeviceToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast t = ShadowToast.makeText(context, text, duration);
		TextView v = new TextView(context);
		v.setText(text);
		t.setView(v);
		return t;
	}
}
