/*
 * Hosts the saved searches screen from its layout, reports a page view each time it resumes, and
 * sends home presses to SearchActivity through a DrawerNavEvent.
 */
package com.galrario.android.fewoapp.activities.search;

import android.os.Bundle;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.DrawerNavEvent;

import de.greenrobot.event.EventBus;

public class MeineSuchenActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meinesuchen_n);
        
        setupDrawer();
        setupToolbar(true);
	}
	

	@Override
	protected void onResume(){
		super.onResume();
		Tracker.pageTrack(Tracker.pageChannel.myfewo, Tracker.pageSite.startseite);
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
            	// Every menu item is reported as handled, so none reaches the base class; only
            	// home triggers navigation.
            	EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
            	
           		}break;
           		
            default:
        }
        return true;
    }


}
