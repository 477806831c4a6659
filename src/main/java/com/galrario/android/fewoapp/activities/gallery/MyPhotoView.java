/*
 * ImageView subclass used as a gallery picture page; it only passes the inflation constructor
 * through to ImageView.
 */
package com.galrario.android.fewoapp.activities.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image page of the gallery (PictureFragment).
 */
public class MyPhotoView extends ImageView {

	public MyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
