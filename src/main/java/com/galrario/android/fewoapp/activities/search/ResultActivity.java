/*
 * Hosts the result list fragment and the expose host fragment side by side in one LinearLayout. It
 * switches between a list-only state and an expose-open state by swapping layout weights. The
 * Search comes from the "fewo_key_search" intent extra and is given to ResultFragment on a fresh
 * start. onResume gives it again if the fragment lost it, and finishes the activity if none
 * exists. Whether an expose is shown is kept in GlobalApp.exposeViewOpen, so Back and re-creation
 * can restore or close that state.
 */
package com.galrario.android.fewoapp.activities.search;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.expose.ExposeHostFragment;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.OpenExposeViewEvent;
import com.galrario.android.fewoapp.model.Search;

public class ResultActivity extends BaseActivity {
	
	ResultFragment resFrg;
	ExposeHostFragment expHFrg;
	Search search;

	// Layout Parameter
	LinearLayout.LayoutParams gone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
	/**
	 * With width 0, LinearLayout sizes the panes by weight. In two-pane mode with an expose open,
	 * small (1) and big (2) give the list one third and the expose two thirds; gone (0) takes no
	 * space.
	 */
	LinearLayout.LayoutParams small = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	LinearLayout.LayoutParams big = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);

	@Override
	public void onBackPressed() {

		// While an expose is open, Back closes it instead of leaving the activity.
		if (GlobalApp.exposeViewOpen) {

			closeExposeView();

		} else {

			GlobalApp.exposeViewOpen = false;
			super.onBackPressed();

		}
	}

	public void onEventMainThread(OpenExposeViewEvent e) {
		openExposeView(e);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Covers a result fragment without a search. The activity's field is used first, then the
		// intent extra; with neither, the activity finishes before any tracking.
		if (resFrg.getSearch() == null) {

			if (search == null) {
				if (getIntent().getSerializableExtra("fewo_key_search") == null) {
					finish();
					return;
				} else {
					search = (Search) getIntent().getSerializableExtra("fewo_key_search");
				}
			}

			resFrg.setSearch(search);
		}

		// An ideeId above 0 is tracked as the Urlaubsideen result page; every other search counts
		// as the normal result list.
		if (search.getIdeeId() > 0) {
			Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.ergebnisliste_urlaubsideen);
		} else {
			Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.ergebnisliste_normal);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_n);
		
		setupDrawer();
		setupToolbar(true);

		Log.d("ACB", "onCreate " + toString());

		search = (Search) getIntent().getSerializableExtra("fewo_key_search");

		resFrg = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.result);
		// Both fragments are retained across configuration changes, so their data survives
		// re-creation.
		resFrg.setRetainInstance(true);

		expHFrg = (ExposeHostFragment) getSupportFragmentManager().findFragmentById(R.id.exposehost);
		if (expHFrg != null) {
			expHFrg.setRetainInstance(true);
			expHFrg.setHasOptionsMenu(false);
		}

		resFrg.setHasOptionsMenu(true);

		// The mode depends only on whether the inflated layout contains the twopaneindi view.
		GlobalApp.twoPane = findViewById(R.id.twopaneindi) != null;

		// Only a fresh start resets the open flag and hands over the search. On re-creation an
		// open expose is reopened with a null event, so the expose host keeps the data it already
		// holds.
		if (savedInstanceState == null) {
			GlobalApp.exposeViewOpen = false;
			resFrg.setSearch(search);
		}

		if (savedInstanceState != null && GlobalApp.exposeViewOpen) {
			openExposeView(null);
		}
	}

	/**
	 * Schließt ExposeViewHost
	 */
	public void closeExposeView() {

		// Two-pane keeps the list at its current width, fades it in and widens it to 3 columns.
		// Single-pane gives the list the big weight with 2 columns and restores its menu.
		if (GlobalApp.twoPane) {
			expHFrg.getView().setLayoutParams(gone);
			fadeIn(resFrg.getGv());
			resFrg.getGv().setNumColumns(3);
		} else {
			expHFrg.getView().setLayoutParams(gone);
			resFrg.getView().setLayoutParams(big);
			resFrg.getGv().setNumColumns(2);
			resFrg.setHasOptionsMenu(true);
		}

		expHFrg.setHasOptionsMenu(false);
		GlobalApp.exposeViewOpen = false;

		supportInvalidateOptionsMenu();
		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * Öffnet ExposeViewHost
	 */
	private void openExposeView(OpenExposeViewEvent e) {

		// A null event only re-applies the layout; new result, search and start position are set
		// only for a real event.
		if (e != null) {
			expHFrg.setResult(e.getResult());
			expHFrg.setSearch(e.getSearch());
			expHFrg.setPosition(e.getInitialPosition());			
		}		
		
		// Two-pane shrinks the list to a single fading column; single-pane hides the list and its
		// menu completely.
		if (GlobalApp.twoPane) {
			Log.d("WWW", "in twopane");
			resFrg.getView().setLayoutParams(small);
			fadeIn(resFrg.getGv());
			resFrg.getGv().setNumColumns(1);
		} else {
			resFrg.getView().setLayoutParams(gone);
			resFrg.setHasOptionsMenu(false);
			Log.d("WWW", "setting result menu false");
		}

		expHFrg.setHasOptionsMenu(true);

		getSupportFragmentManager().findFragmentById(R.id.exposehost).getView().setLayoutParams(big);

		GlobalApp.exposeViewOpen = true;
		
		ActivityCompat.invalidateOptionsMenu(this);
		supportInvalidateOptionsMenu();
	}

	private void fadeIn(final View v) {

		// The view stays INVISIBLE until the listener makes it VISIBLE again when the fadein
		// animation ends.
		v.setVisibility(View.INVISIBLE);
		Animation fadeInOut = AnimationUtils.loadAnimation(this, R.anim.fadein);
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
		};
		fadeInOut.setAnimationListener(al);
		v.startAnimation(fadeInOut);
	}
}
