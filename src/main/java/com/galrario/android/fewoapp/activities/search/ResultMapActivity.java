/*
 * Hosts the result map: it sets up the layout, drawer and toolbar, passes the search from the
 * launching intent to the map fragment declared in the layout, and tracks a page view only on a
 * fresh start, not when state is restored.
 */
package com.galrario.android.fewoapp.activities.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.Search;

public class ResultMapActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_resultmap_n);
		setupDrawer();
		setupToolbar(true);
		
		Search search = (Search) getIntent().getSerializableExtra("fewo_key_search");
		
		FragmentManager fm = getSupportFragmentManager();
		ResultMapFragment mvf = (ResultMapFragment) fm.findFragmentById(R.id.mapfragment);
		mvf.setSearch(search);
		if (savedInstanceState == null) Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.ergebnisliste_karte);
	}	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; every item, handled or not, is reported as consumed by
		// returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

}
