/*
 * Drives app start and navigation as a user would, on top of AppTest's loopback backend. launch
 * resolves the package's launcher intent and starts it, first checking that it names
 * SearchActivity. The tests cover the start screen's toolbar, quick search field and six drawer
 * entries, and the warning dialog when offline. They also check that each drawer entry starts its
 * own top-level screen. Finally they check that Home toggles the drawer on the start screen but
 * leads up to SearchActivity with CLEAR_TOP from the other top-level screens.
 */
package com.galrario.android.fewoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.info.InfoActivity;
import com.galrario.android.fewoapp.activities.merkzettel.MerkzettelActivity;
import com.galrario.android.fewoapp.activities.search.IdeenActivity;
import com.galrario.android.fewoapp.activities.search.MeineSuchenActivity;
import com.galrario.android.fewoapp.activities.search.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

	/**
	 * The assertion fails the test if the manifest stops making SearchActivity the entry point;
	 * start then sets the activity up and idles the looper.
	 */
	private SearchActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SearchActivity.class.getName(), launcher.getComponent().getClassName());
		return start(SearchActivity.class, launcher);
	}

	@Test
	public void startShowsToolbarDrawerAndQuickSearch() {
		SearchActivity a = launch();
		assertTrue(a.getApplication() instanceof GlobalApp);
		Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
		assertNotNull(a.getSupportActionBar());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertNotNull(a.findViewById(R.id.ortedit));
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getAdapter().getCount());
		// A null latest dialog means no dialog was shown at all during launch.
		assertNull("no network warning while online", ShadowDialog.getLatestDialog());
		// tracking of the start page
		assertEquals("suche/startseite", com.omniture.AppMeasurement.lastHit().get("pageName"));
	}

	@Test
	public void startWithoutNetworkWarns() {
		// No active network is set before launch, so the activity's start-up check finds none and
		// must show the dialog whose positive button leads to the settings.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Einstellungen", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void drawerOpensEveryTopLevelScreen() {
		// The order must match the drawer's item positions 0 to 5, the six entries counted in the
		// start test.
		Class<?>[] targets = { SearchActivity.class, MeineSuchenActivity.class, MerkzettelActivity.class,
				IdeenActivity.class, InfoActivity.class, PrefActivity.class };
		SearchActivity a = launch();
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		for (int i = 0; i < targets.length; i++) {
			shadowOf(drawer).performItemClick(i);
			idle();
			// Each click is followed by an idle so the start request is recorded; reading the next
			// started activity takes it off the list, so each pass sees only its own click.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void homeTogglesDrawerOnStartAndLeadsBackFromTopLevelScreens() {
		SearchActivity a = launch();
		DrawerLayout dl = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		View list = a.findViewById(R.id.left_drawer);
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Drawing frames lets the drawer slide finish; without them isDrawerOpen would still
		// report the state before the animation.
		frames(a);
		assertTrue(dl.isDrawerOpen(list));
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		frames(a);
		assertFalse(dl.isDrawerOpen(list));

		// Each screen is started fresh from a plain intent, and Home must produce an intent for
		// SearchActivity whose flags are exactly CLEAR_TOP; any extra flag fails the comparison,
		// and the message names the screen.
		for (Class<? extends Activity> c : new Class[] { InfoActivity.class, PrefActivity.class, IdeenActivity.class, MeineSuchenActivity.class }) {
			Activity top = start(c, new Intent(RuntimeEnvironment.getApplication(), c));
			top.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			idle();
			Intent up = shadowOf(top).getNextStartedActivity();
			assertEquals(c.getSimpleName(), SearchActivity.class.getName(), up.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
		}
	}
}
