/*
 * Shows a text that, when long, is cut at a word boundary, with an underlined toggle below it to
 * expand and collapse it. setText decides whether to shorten and stores both the full and the
 * short string. switchText flips between them on each tap, keeping the current state in shortened.
 * The views come from the inflated expandable_textview layout, so initView runs in every
 * constructor before setText can be used.
 */
package com.galrario.android.fewoapp.uielements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Tracker;

public class ExpandableTextView extends FrameLayout {

	private int charlimit = 250;
	/**
	 * Slack beyond charlimit: a text shorter than charlimit + tolerance is shown whole. With the
	 * defaults a 299-character text is not cut, but a 300-character one is.
	 */
	private int tolerance = 50;
	
	private TextView tv;
	private TextView more;
	
	private String text           = "";
	private String shorttext      = "";
	private boolean shortened     = false;
	
	private Context ctx;
	
	public ExpandableTextView(Context context) {
		super(context);
		this.ctx = context;
		initView(context);
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		
		// Only this constructor reads the charlimit XML attribute; the other constructors keep the
		// 250 default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
	    int N = a.getIndexCount();
	    for (int i = 0; i < N; ++i)
	    {
	        int attr = a.getIndex(i);
	        switch (attr)
	        {
	            case R.styleable.ExpandableTextView_charlimit:
	                charlimit = a.getInteger(attr, 250);
	                break;
	        }
	    }
	    a.recycle();
	    initView(context);
	  }
	
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		initView(context);
	}

	private void initView(Context context) {
		View v = inflate(context, R.layout.expandable_textview, this);
		tv = (TextView) v.findViewById(R.id.text);
		more = (TextView) v.findViewById(R.id.more);
		more.setPaintFlags(more.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG); // underline
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	}

	public int getCharlimit() {
		return charlimit;
	}

	public void setCharlimit(int charlimit) {
		this.charlimit = charlimit;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if (text.length() < (charlimit + tolerance)) {
			more.setVisibility(View.GONE);
			tv.setText(text);
		}
		else {
			shortened = true;
			setShortenedText();  // set shortext
			tv.setText(shorttext);
			more.setText(ctx.getString(R.string.expand_more));
			more.setVisibility(View.VISIBLE);
			// listener
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchText();
				}
			});
		}
	}
	
	private void switchText() {
		if (shortened) {
			tv.setText(text);
			shortened = false;
			more.setText(ctx.getString(R.string.expand_less));
			Tracker.mehrLesen();
		}
		else {
			tv.setText(shorttext);
			shortened = true;
			more.setText(ctx.getString(R.string.expand_more));
		}
	}
	
	private void setShortenedText() {
		Log.d("ETT", "Finding short text for text ln: " + text.length());
		// Searches backwards from index charlimit-1 for a space and cuts there, dropping the
		// space. If no space is found down to index 1, the cut stays at charlimit-1. With
		// charlimit 250 and the last space at 240, the short text is the first 240 characters plus
		// " ...".
		int cutIndex = charlimit-1;
		for (int i=cutIndex; i>0; i--) {
			if (text.charAt(i) == ' ') {
				Log.d("ETT", "Found space at: " + i);
				cutIndex = i;
				break;
			}
		}
		Log.d("ETT", "Shorttext: " + shorttext);
		Log.d("ETT", "Shorttext len " + shorttext.length());
		shorttext = text.substring(0, cutIndex) + " ...";
	}

	
}
