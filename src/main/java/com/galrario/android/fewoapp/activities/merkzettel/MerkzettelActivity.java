/*
 * Shows the Merkzettel list beside or in place of an expose pane, switching between the two by
 * changing the LinearLayout weights of the two fragments' views. When the list fragment posts an
 * open event, this activity passes the position to the expose host and widens its view. Back and
 * home close the expose pane before they leave the screen. The static GlobalApp.exposeViewOpen
 * flag holds the pane state, and the list fragment reads it to choose between opening the pane and
 * scrolling it.
 */
package com.galrario.android.fewoapp.activities.merkzettel;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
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
import com.galrario.android.fewoapp.events.CloseExposeViewEvent;
import com.galrario.android.fewoapp.events.OpenExposeViewEvent;
import com.galrario.android.fewoapp.uielements.UndoPopup;

public class MerkzettelActivity extends BaseActivity{
	
	
	MerkzettelFragment mzFrg;
	ExposeHostFragment expHFrg;
	UndoPopup pop;

	/**
	 * Width 0 with a weight lets the parent LinearLayout split space by weight alone: gone (0)
	 * takes no space, and with small (1) beside big (2) the list gets a third and the expose two
	 * thirds.
	 */
	LinearLayout.LayoutParams gone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
	LinearLayout.LayoutParams small = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	LinearLayout.LayoutParams big = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);

	
	@Override
	protected void onResume(){
		super.onResume();
		Tracker.pageTrack(Tracker.pageChannel.myfewo, Tracker.pageSite.merkzettel);
	}

	
	/**
	 * EventBus Event: Open ExposeView
	 * @param e
	 */
	public void onEventMainThread(OpenExposeViewEvent e) {
		// The position is handed to the expose host before its view is widened in openExposeView.
		expHFrg.setFromMerkzettel();
		expHFrg.setPosition(e.getInitialPosition());
		openExposeView();
	}
	
	
	/**
	 * EventBus Event: Close ExposeView
	 * @param e
	 */
	public void onEventMainThread(CloseExposeViewEvent e) {
		closeExposeView();
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merkzettel_n);
        
        setupDrawer();
        setupToolbar(true);
        
		mzFrg = (MerkzettelFragment) getSupportFragmentManager().findFragmentById(R.id.merkzettel);
		expHFrg = (ExposeHostFragment) getSupportFragmentManager().findFragmentById(R.id.mzexposehost);
		mzFrg.setRetainInstance(true);
		if(expHFrg!=null){
			expHFrg.setRetainInstance(true);
			expHFrg.setHasOptionsMenu(false);
		}
		// The two-pane layout is recognised only by whether it contains the twopaneindi view, and
		// both pane switches branch on this flag.
		GlobalApp.twoPane = findViewById(R.id.twopaneindi) != null;
		Log.d("LLL", "twpane: "+GlobalApp.twoPane+" saved == null: "+(savedInstanceState==null)+" expOpen: "+GlobalApp.exposeViewOpen);
		// On a fresh start the list-only layout stays and no expose is open. On recreation the panes
		// are set up again from the global flag, since the weights set at runtime are not restored
		// with the views.
		if(savedInstanceState==null) GlobalApp.exposeViewOpen = false;
		if(savedInstanceState!=null && GlobalApp.exposeViewOpen) openExposeView();
    }
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();

        if (pop != null) pop.dismiss();
	}
	

	@Override
	public void onBackPressed() {
		// Back first closes an open expose pane and leaves the activity only when none is open.
		if (GlobalApp.exposeViewOpen) {
			closeExposeView();
		} else  {
			GlobalApp.exposeViewOpen = false;
			super.onBackPressed();
		}
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
				if (GlobalApp.exposeViewOpen) {
					closeExposeView();
				} else {
					GlobalApp.exposeViewOpen = false;
					finish();
				}
            	return true;
           		}
           		
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
    
 
    /**
     * Switches from two-pane to single-pane view.
     */
    private void closeExposeView() {
		// Two-pane: the expose view collapses to weight 0 and the list, faded in again, goes back
		// to three columns. Single-pane: the list is restored to weight 2 with two columns.
		if (GlobalApp.twoPane) {
	        expHFrg.getView().setLayoutParams(gone);
			fadeIn(mzFrg.getGv());
			mzFrg.getGv().setNumColumns(3);
		} else {
			expHFrg.getView().setLayoutParams(gone);
	        mzFrg.getView().setLayoutParams(big);
	        mzFrg.getGv().setNumColumns(2);
		}
		expHFrg.setHasOptionsMenu(false);
		ActivityCompat.invalidateOptionsMenu(this);
		supportInvalidateOptionsMenu();
		GlobalApp.exposeViewOpen = false;
    }
    

    
    /**
     * Switches from single-pane to two-pane view, or hides the list
     * in the single-pane layout
     */
    private void openExposeView() {
		// In two-pane the list narrows to a third and drops to one column; in single-pane it
		// collapses to weight 0 so the expose takes the full width.
		if (GlobalApp.twoPane) {
			mzFrg.getView().setLayoutParams(small);
			fadeIn(mzFrg.getGv());
			mzFrg.getGv().setNumColumns(1);
		} else {
			mzFrg.getView().setLayoutParams(gone);
		}
        expHFrg.setFromMerkzettel();
		// The expose host's menu items are shown only while its pane is open, so the menu is
		// rebuilt each time this changes.
		expHFrg.setHasOptionsMenu(true);
	    ActivityCompat.invalidateOptionsMenu(this);
	    supportInvalidateOptionsMenu();
        expHFrg.getView().setLayoutParams(big);

		GlobalApp.exposeViewOpen = true;
    }


    /**
     * Fades in and sets visibility of a view
     * @param v
     */
	private void fadeIn(final View v) {
		v.setVisibility(View.INVISIBLE);
		Animation fadeInOut = AnimationUtils.loadAnimation(this, R.anim.fadein);
        Animation.AnimationListener al = new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
        	}
		};
		fadeInOut.setAnimationListener(al);
		v.startAnimation(fadeInOut);
	}
	
}
