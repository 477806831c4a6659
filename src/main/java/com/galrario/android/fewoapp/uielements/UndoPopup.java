/*
 * Popup bar at the bottom of the screen showing a description and an undo button. It closes on a
 * tap on undo, or on its own four seconds after show. The constructor sizes it to 320 by 48 dp and
 * wires the button to run the optional listener and then dismiss. show places it 50 dp above the
 * bottom edge and posts a delayed message whose handler fades the bar out and then dismisses it.
 */
package com.galrario.android.fewoapp.uielements;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;

@SuppressLint("NewApi")
public class UndoPopup extends PopupWindow {

	private View mAnchor;
	private View.OnClickListener mOnClickListener;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the popup,
	 * which must have one. The message's content is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On API 14 and above the bar fades to transparent before dismissal. isShowing
				// keeps it from dismissing again when undo has already closed it.
				getContentView().animate().alpha(0.0f)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (isShowing()) {
									dismiss();
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						});
			} else {
				if (isShowing()) {
					dismiss();
				}
			}
		}
	};

	public UndoPopup(View anchor, CharSequence description) {
		super(anchor.getContext());
		mAnchor = anchor;
		setFocusable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSplitTouchEnabled(true);
		}
		setBackgroundDrawable(new BitmapDrawable());
		View view = LayoutInflater.from(anchor.getContext()).inflate(
				R.layout.undo_bar, null);
		setContentView(view);

		TextView txtvDescription = (TextView) view
				.findViewById(R.id.undo_descriptionview);
		txtvDescription.setText(description);
		float width = 320f;
		float height = 48f;
		setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, mAnchor.getResources().getDisplayMetrics()));
		setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				height, mAnchor.getResources().getDisplayMetrics()));

		view.findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	public void show() {
		float bottomMargin = 50f;
		showAtLocation(
				mAnchor,
				Gravity.BOTTOM,
				0,
				(int) TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								bottomMargin,
								mAnchor.getResources().getDisplayMetrics()));
		// The delay is in milliseconds. The message is still delivered after an undo tap, and the
		// isShowing checks absorb it.
		mHandler.sendEmptyMessageDelayed(0, 4000);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
}
