/*
 * Gives every screen the same frame: setContentView wraps the subclass layout in activity_base,
 * setupDrawer fills the navigation drawer and turns row clicks into DrawerNavEvents, and
 * onEventMainThread starts the chosen activity. Subclasses must call setupDrawer before
 * setupToolbar, onPostCreate or a configuration change, because all three use drawerToggle.
 * isNetAvail and askUserToEnableNetwork let a screen check connectivity and send the user to the
 * wireless settings.
 */
package com.galrario.android.fewoapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.search.SearchActivity;
import com.galrario.android.fewoapp.adapters.DrawerAdapter;
import com.galrario.android.fewoapp.classes.DrawerCats;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.DrawerNavEvent;
import com.galrario.android.fewoapp.events.DrawerOpenEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of all activities: navigation drawer, toolbar and network check. The activity is on the
 * EventBus only while it is in the foreground (onResume to onPause), so only the visible screen
 * handles navigation and expose events.
 */
public class BaseActivity extends ActionBarActivity {

	protected ActionBarDrawerToggle drawerToggle;
	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList;
	private DrawerAdapter drawerAdapter;

	/**
	 * The activity's layout goes into the content frame of activity_base (drawer and toolbar).
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_base);
		// attachToRoot true adds the inflated layout directly as a child of content_frame, so
		// subclasses find their views with findViewById as usual.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
	}

	protected void setupDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		drawerAdapter = new DrawerAdapter(this);
		mDrawerList.setAdapter(drawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerList);
				// The clicked position indexes DrawerCats.cats, so the drawer rows must be in the
				// same order as that list; the drawer is closed before the event is posted.
				EventBus.getDefault().post(new DrawerNavEvent(DrawerCats.cats.get(position).target));
			}
		});
		// Without the toolbar argument, so that Home always reaches onOptionsItemSelected
		drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Lets listeners react each time the drawer opens, after the toggle has updated
				// its indicator.
				EventBus.getDefault().post(new DrawerOpenEvent());
			}
		};
		mDrawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * Toolbar as action bar with Home enabled; upArrow shows the up arrow instead of the drawer
	 * indicator.
	 */
	protected void setupToolbar(boolean upArrow) {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Needs drawerToggle, so setupDrawer has to run first.
		drawerToggle.setDrawerIndicatorEnabled(!upArrow);
	}

	protected boolean isNetAvail() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network, which counts as unavailable; a
		// connection still being set up counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	protected void askUserToEnableNetwork() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.kein_netzwerk)
				.setMessage(R.string.kein_netzwerk_text)
				.setPositiveButton(R.string.netzwerk_einstellungen, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.abbrechen, null)
				.show();
	}

	public void onEventMainThread(DrawerNavEvent e) {
		Class<?> toStart = e.getMclass();
		Intent i = new Intent(this, toStart);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// setFlags replaces rather than adds, so SearchActivity is started with
		// FLAG_ACTIVITY_CLEAR_TOP alone, which finishes the activities above it on the back stack;
		// any other target is brought to the front if it already runs.
		if (toStart == SearchActivity.class)
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// The new screen starts without an open expose, which MerkzettelAdapter checks before
		// highlighting a row.
		GlobalApp.exposeViewOpen = false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after onPostCreate picks up the drawer's restored open or closed state, so the
		// indicator matches it.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// EventBus refuses a second registration of the same subscriber, hence the check.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		Tracker.startActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when setupDrawer was never called.
		if (drawerAdapter != null)
			drawerAdapter.destroy();
	}
}
