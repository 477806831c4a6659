/*
 * Base fragment for screens that can swap their content for centred overlays: a network-failure
 * notice with a button, an icon notification with two lines of text, or a loading spinner. Each
 * overlay hides R.id.contentroot, is added to the fragment's root view, and is recorded in
 * viewsAddedToRoot. unshow then removes every recorded view and shows contentroot again.
 * Subclasses must override onCreateView to return their UI and set layout to it, since this class
 * returns null. It also offers alert dialogs, a check for a dialing app, and lifecycle logging
 * under the tag LIFE.
 */
package com.galrario.android.fewoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Settings;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

	/**
	 * Root of the subclass's UI; showNetFailNoti, showNotification and unshow look up contentroot
	 * through it, so it must be set before they run.
	 */
	public View layout;
	/**
	 * Every overlay view added to the root, kept so unshow can take them all off again.
	 */
	ArrayList<View> viewsAddedToRoot = new ArrayList<View>();
	/**
	 * Last overlay notice shown; each new notice overwrites it.
	 */
	View noti;
	/**
	 * One centred wrap-content parameters object, shared by each added overlay; the constructor
	 * adds the centring rules.
	 */
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Mirrors the last user-visible hint; false until the hint is first set.
     */
    public boolean visible = false;

	public BaseFragment()
	{
		super();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	/**
	 * Returns true when at least one activity resolves a dial intent for a tel: URI, and false
	 * when none does or the fragment is detached.
	 */
	protected boolean hasPhone()
    {
        boolean isPhone = false;
        if(getActivity()!=null)
        {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + "5551231234"));
            List<ResolveInfo> callAppsList = getActivity().getPackageManager().queryIntentActivities(callIntent, 0);
            if(callAppsList.size() > 0)
            {
                isPhone = true;
            }
        }
        return isPhone;
    }


	protected void fadeIn(final View v, int duration)
	{
        Log.d("FAD", "Fading in");
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(duration);
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
        // Once the fade ends, the view is made VISIBLE, replacing the INVISIBLE state the overlay
        // methods give it.
        alpha.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(RelativeLayout.VISIBLE);
            }
        });
		v.startAnimation(alpha);

	}

	/**
	 * Does nothing if the view or contentroot is missing or the fragment is detached. layout itself
	 * must not be null. The notice is tracked so unshow can remove it from getView().
	 */
	protected void showNetFailNoti(String text, String btnText, View.OnClickListener onClickListener)
	{
        // getView(), as unshow uses: a fragment declared in a layout gets that tag's id on its root
        // view, so R.id.root would not be found there.
        ViewGroup root = (ViewGroup) getView();
		ViewGroup contentroot = (ViewGroup) layout.findViewById(R.id.contentroot);

		if(root!=null && contentroot!=null && getActivity()!=null)
		{
			// GONE takes the content out of the layout, so the centred notice does not share space
			// with it.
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
			// Recorded so that unshow removes it; otherwise the notice would remain after the
			// content is restored.
			viewsAddedToRoot.add(noti);
			fadeIn(noti, Settings.NOTI_FADE_TIME);
		}
	}

    protected void showAlert(String titel, String msg)
    {

        // Builds on the host activity, so the fragment must be attached; the dialog closes only
        // through its OK button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(titel);
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The same dialog for callers without a fragment; the given Context supplies both the builder
     * and the OK label.
     */
    public static void staticShowAlert(String titel, String msg, Context ctx)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(titel);
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton(ctx.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
    }

    /**
     * Unlike showNetFailNoti, this checks nothing. The view must
     * exist, the fragment must be attached, and drawId must be a valid drawable.
     */
    public void showNotification(int drawId, String text1, String text2)
	{
		ViewGroup root = (ViewGroup) getView();
		ViewGroup contentroot = (ViewGroup) layout.findViewById(R.id.contentroot);
		contentroot.setVisibility(RelativeLayout.GONE);
		this.noti = getActivity().getLayoutInflater().inflate(R.layout.notification, null);
		noti.setVisibility(RelativeLayout.INVISIBLE);
		noti.setLayoutParams(lp);
		ImageView iv = (ImageView) noti.findViewById(R.id.iv);
		iv.setImageDrawable(getResources().getDrawable(drawId));
		TextView t1 = (TextView) noti.findViewById(R.id.textView1);
		TextView t2 = (TextView) noti.findViewById(R.id.textView2);
		t1.setText(text1);
		t2.setText(text2);
		viewsAddedToRoot.add(noti);
		root.addView(noti);
		fadeIn(noti, Settings.NOTI_FADE_TIME);
	}

	public void unshow()
	{
        ViewGroup root = (ViewGroup) getView();
        // When the fragment has no view, nothing is removed and contentroot stays as it was.
        if(root != null)
        {
            for(View v : viewsAddedToRoot)
            {
                root.removeView(v);
            }
            ((ViewGroup) layout.findViewById(R.id.contentroot)).setVisibility(View.VISIBLE);
        }
	}

	public void showLoading()
	{
		ViewGroup root = (ViewGroup) getView();
		// Unlike the other overlays, contentroot is looked up through getView() rather than
		// layout, and neither lookup is checked, so the view must exist.
		ViewGroup contentroot = (ViewGroup) root.findViewById(R.id.contentroot);
        contentroot.setVisibility(RelativeLayout.GONE);
		// A large indeterminate spinner, centred by the shared parameters; it stays until unshow
		// removes it.
		ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
		pb.setIndeterminate(true);
		pb.setLayoutParams(lp);
		viewsAddedToRoot.add(pb);
		root.addView(pb);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the concrete subclass name and returns no view; subclasses override this to inflate
        // their UI.
        Log.d("LIFE", "onCreateView " + getClass().toString());
        return null;
    }

    /**
     * Each lifecycle override from here on calls super first, then logs the callback with the
     * concrete class name under LIFE.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LIFE", "onActivityCreated " + getClass().toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("LIFE", "onAttach " + getClass().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LIFE", "onCreate " + getClass().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LIFE", "onDestroy " + getClass().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LIFE", "onDestroyView " + getClass().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("LIFE", "onDetach " + getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LIFE", "onPause " + getClass().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LIFE", "oResume " + getClass().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LIFE", "onStart " + getClass().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LIFE", "onStop " + getClass().toString());
    }
}
