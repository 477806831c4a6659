/*
 * Tab strip whose indicator colour is read from the tabIndicatorColorCustom XML attribute, falling
 * back to the myred colour resource when the attribute is absent.
 */
package com.galrario.android.fewoapp.uielements;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.galrario.android.fewoapp.R;

public class MyPagerTabStrip extends PagerTabStrip {

	public MyPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyPagerTabStrip);
	    int borderColor = a.getColor(R.styleable.MyPagerTabStrip_tabIndicatorColorCustom, context.getResources().getColor(R.color.myred));
	    setTabIndicatorColor(borderColor);
	    a.recycle();
	  }
	
}
