/*
 * Page indicator that slides its first child, a bubble, along its width to mark the current page.
 * onLayout sizes the bubble to the width divided by the page count, at least 40 px, and places it.
 * setCurrentPosition moves it, animated or not, using the same position formula.
 */
package com.galrario.android.fewoapp.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ViewPagerIndicator extends ViewGroup {

	private int mCurrentPosition;
	private int mViewCount;

	public ViewPagerIndicator(Context context) {
		super(context);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getViewCount() {
		return mViewCount;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setViewCount(int viewCount) {
		this.mViewCount = viewCount;
		requestLayout();
	}

	public void setCurrentPosition(int currentPosition, boolean animate) {
		if (mCurrentPosition != currentPosition) {
			this.mCurrentPosition = currentPosition;
			int bx = calculatePosition();
			// A negative offset can occur when the 40 px minimum makes the bubble wider than the
			// view; in that case the bubble is left where it was.
			if (bx < 0) {
				return;
			}
			View bubble = getChildAt(0);
			if (animate) {
				ViewPropertyAnimator.animate(bubble).x(bx);
			} else {
				ViewHelper.setX(bubble, bx);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View bubble = getChildAt(0);
		int bx = calculatePosition();
		int bw = calculateBubbleWidth();
		bubble.layout(0, 0, bw, getHeight());
		ViewHelper.setX(bubble, bx);
	}

	private int calculateBubbleWidth() {
		int bw;
		if (mViewCount > 1) {
			int w = getWidth();
			bw = w / mViewCount;
			bw = Math.max(bw, 40);
		} else {
			bw = getWidth();
		}
		return bw;
	}

	private int calculatePosition() {
		int bx = 0;
		if (mViewCount > 1) {
			int w = getWidth();
			int bw = calculateBubbleWidth();
			// Maps positions 0 to count-1 linearly onto 0 to width minus bubble width. A width of
			// 400 with 5 views gives an 80 px bubble, and position 2 lands at 160.
			float progress = (float) mCurrentPosition / (mViewCount - 1);
			bx = Math.round((w - bw) * progress);
		}
		return bx;
	}
}
