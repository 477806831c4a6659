/*
 * Base dialog fragment that can replace its content with a centred network-failure notice. A
 * subclass supplies the UI by overriding onCreateView, and must set layout to a view holding
 * R.id.root and R.id.contentroot before showNetFailNoti is called. That method hides the content,
 * inflates the notice with the given text, button label and click handler, adds it under root and
 * fades it in with fadeIn. The visible flag follows the user-visible hint set by the host.
 */
package com.galrario.android.fewoapp.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.Settings;

import java.util.ArrayList;

public class BaseDialogFragment extends DialogFragment {
	/**
	 * Root of the subclass's inflated UI; showNetFailNoti reads it, so it must be non-null by
	 * then.
	 */
	public View layout;
	View noti;
	ArrayList<View> viewsAddedToRoot = new ArrayList<View>();
    /**
     * One centred wrap-content parameters object, given to each notice; the constructor adds the
     * centring rules.
     */
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    public boolean visible = false;

    public BaseDialogFragment()
    {
        super();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses override this to inflate their own UI.
        return null;
    }


    protected void fadeIn(final View v, int duration)
	{
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(duration);
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		alpha.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Once the fade ends the view is made VISIBLE, replacing the INVISIBLE state
				// showNetFailNoti gives the notice.
				v.setVisibility(RelativeLayout.VISIBLE);
			}
		});
		v.startAnimation(alpha);

	}
	
	protected void showNetFailNoti(String text, String btnText, View.OnClickListener onClickListener)
	{
        ViewGroup root = (ViewGroup) layout.findViewById(R.id.root);
        ViewGroup contentroot = (ViewGroup) layout.findViewById(R.id.contentroot);
        // GONE rather than INVISIBLE takes the content out of the layout, so it takes no space
        // while the notice shows.
        contentroot.setVisibility(RelativeLayout.GONE);
        this.noti = getActivity().getLayoutInflater().inflate(R.layout.noti_netfail, null);
        noti.setVisibility(RelativeLayout.INVISIBLE);
        noti.setLayoutParams(lp);
        TextView tv = (TextView) noti.findViewById(R.id.text);
        tv.setText(text);
        Button button = (Button) noti.findViewById(R.id.button);
        button.setText(btnText);
        button.setOnClickListener(onClickListener);
        root.addView(noti);
        fadeIn(noti, Settings.NOTI_FADE_TIME);		
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
    }
}
