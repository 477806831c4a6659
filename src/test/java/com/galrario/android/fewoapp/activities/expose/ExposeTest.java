/*
 * Exercises ExposeActivity, the pager that shows listings, opened three ways: with a search result
 * and a start position, with a single listing under "quickExpose", and with no result, in which
 * case the tests fill FavItems first. The helpers find the ExposeHostFragment among the activity's
 * fragments and ask its adapter for the fragment registered at the pager's current item. They then
 * read that page's text, and showing() repeats this until the expected text appears. installApp
 * registers resolvers with the shadow package manager, so share and dial intents have targets.
 * Most checks click a menu item and inspect the Intent the activity starts next.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ExposeLoader;
import com.galrario.android.fewoapp.network.ItemLoader;
import com.galrario.android.fewoapp.uielements.ExpandableTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExposeTest extends AppTest {

	/**
	 * Fills in the package, activity name, application info and label, so the resolver can be
	 * listed in a chooser and its package read back from the started intent.
	 */
	private static void installApp(Intent filter, String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(filter, ri);
	}

	private static Expose load(String onlineId) {
		return new ExposeLoader(RuntimeEnvironment.getApplication(), onlineId).loadInBackground();
	}

	private ExposeActivity open(Intent extras) {
		return start(ExposeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExposeActivity.class).putExtras(extras));
	}

	private static ExposeHostFragment host(ExposeActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof ExposeHostFragment) return (ExposeHostFragment) f;
		// Returns null when no host fragment exists, and current() would then fail with a
		// NullPointerException.
		return null;
	}

	/** The page the user sees. */
	private static ExposeFragment current(ExposeActivity a) {
		// The adapter returns a fragment only once the page has been created; page() turns a
		// missing fragment or view into "".
		return (ExposeFragment) host(a).adapter.getRegisteredFragment(host(a).viewPager.getCurrentItem());
	}

	private static String page(ExposeActivity a) {
		return current(a) == null || current(a).getView() == null ? "" : texts(current(a).getView());
	}

	private static void showing(ExposeActivity a, String text) {
		// settle() runs before every read, so the pager gets a chance to create and fill the page
		// between checks.
		waitFor(() -> { settle(); return page(a).contains(text); });
	}

	private static Intent pick(Activity a, int menuId) {
		shadowOf(a).clickMenuItem(menuId);
		idle();
		// getNextStartedActivity also removes the intent from the shadow's queue, so each pick
		// sees only the intent its own click started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static AlertDialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void resultPagerShowsListingsAndTheMenuActsOnTheCurrentOne() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		installApp(send, "org.mail");
		// Two ACTION_SEND targets give the share chooser exactly two rows, which the loop below
		// expects.
		installApp(send, "com.facebook.katana");
		installApp(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551231234")), "org.phone");
		Search s = new Search();
		Region de = new Region();
		de.setRegionId("DE");
		de.setName("Deutschland");
		s.setRegion(de);
		Result r = new ItemLoader(RuntimeEnvironment.getApplication(), s, 1, 90).loadInBackground();
		// The start position 1 matches r.getItems().get(1), the item the first page must show.
		Intent extras = new Intent().putExtra("fewo_key_result", r).putExtra("fewo_key_search", s).putExtra("fewo_key_initpos", 1);
		ExposeActivity a = open(extras);
		Item item = r.getItems().get(1);
		showing(a, item.getOnlineId());
		assertEquals("Deutschland", a.getSupportActionBar().getTitle());
		String text = page(a);
		for (String t : new String[] { item.getTitle(), "Online ID:", "Ferienhaus", "Sauna", "ANBIETERINFORMATION", "Alpen-Chalets GmbH", "Anbieter kontaktieren" })
			assertTrue(t, text.contains(t));
		// The message states the expected content: two images and one certificate in the strip.
		assertEquals("2 images and a certificate", 3, ((ViewGroup) current(a).getView().findViewById(R.id.scrollLayout)).getChildCount());

		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			assertTrue(menu.getItem(i).getTitle().toString(), menu.getItem(i).isVisible());
		pick(a, R.id.menu_fav);
		assertTrue(FavItems.contains(item.getGuid()));
		// After adding, the favourite item's title switches to the remove wording; the second pick
		// removes the listing again.
		assertEquals("Von Merkzettel entfernen", shadowOf(a).getOptionsMenu().findItem(R.id.menu_fav).getTitle());
		pick(a, R.id.menu_fav);
		assertFalse(FavItems.contains(item.getGuid()));

		String url = "http://www.rentals.example/fewo/detail.aspx?gui=" + item.getGuid() + "/";
		for (int row = 0; row < 2; row++) {
			pick(a, R.id.menu_share);
			AlertDialog chooser = dialog();
			assertEquals(2, chooser.getListView().getCount());
			shadowOf(chooser.getListView()).performItemClick(row);
			idle();
			Intent shared = shadowOf(a).getNextStartedActivity();
			boolean facebook = shared.getComponent().getPackageName().contains("facebook");
			// The target picked out by the package-name check gets only the URL; any other target
			// gets share_text, a newline and the URL.
			assertEquals(facebook ? url : a.getString(R.string.share_text) + "\n" + url, shared.getStringExtra(Intent.EXTRA_TEXT));
		}
		assertEquals(item.getGuid(), pick(a, R.id.menu_contact).getStringExtra("guid"));
		assertEquals(item.getOnlineId(), ((Item) pick(a, R.id.menu_expose_map).getSerializableExtra("item")).getOnlineId());
		Intent cal = pick(a, R.id.menu_calendar);
		assertEquals(CalendarActivity.class.getName(), cal.getComponent().getClassName());
		assertEquals(item.getOnlineId(), ((Expose) cal.getSerializableExtra("expose")).getOnlineId());
		Intent dial = pick(a, R.id.menu_call);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Only the prefix of the dial number is checked, so any number starting with 0800 passes.
		assertTrue(dial.getData().toString(), dial.getData().toString().startsWith("tel:0800"));

		// paging on loads the next listing, and the menu follows it
		host(a).viewPager.setCurrentItem(3);
		showing(a, r.getItems().get(3).getOnlineId());
		assertEquals(r.getItems().get(3).getGuid(), pick(a, R.id.menu_contact).getStringExtra("guid"));
	}

	@Test
	public void quickSearchShowsOneListingAndMerkzettelDropsAGoneOne() {
		ExposeActivity q = open(new Intent().putExtra("quickExpose", load("FW1007")));
		showing(q, "FW1007");
		assertEquals("Landhaus am Hahnenkamm", q.getSupportActionBar().getTitle());
		// A quick listing makes a pager with a single page.
		assertEquals(1, host(q).adapter.getCount());
		// the description view, given a short text and then a long one, offers to expand the long one
		ExpandableTextView description = (ExpandableTextView) current(q).getView().findViewById(R.id.exptxt);
		description.setText("Kurz.");
		// Setting a short text first and then a long one checks that the more control is reworked
		// on each setText, not only on the first; String.repeat needs Java 11 or later.
		description.setText("Lange Beschreibung ".repeat(20));
		assertEquals(View.VISIBLE, description.findViewById(R.id.more).getVisibility());
		assertEquals("FW1007", ((Expose) pick(q, R.id.menu_calendar).getSerializableExtra("expose")).getOnlineId());

		Item gone = new Item();
		gone.setGuid("gone-guid");
		// This favourite's guid and online id belong to no listing the backend serves, so the
		// pager reports it as gone.
		gone.setOnlineId("FW9999");
		FavItems.addFav(load("FW1006").constructItem());
		FavItems.addFav(gone);
		ExposeActivity m = open(new Intent().putExtra("fewo_key_initpos", 1));
		AlertDialog d = dialog();
		assertEquals(m.getString(R.string.expose_gone), texts(d.findViewById(android.R.id.message)).trim());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(FavItems.contains("gone-guid"));
		// Confirming the dialog removes the gone entry and leaves only FW1006, which the pager
		// then shows.
		assertEquals(1, FavItems.size());
		showing(m, "FW1006");
		assertFalse(m.isFinishing());
		// turning the device recreates the activity around the retained pager
		controllers.get(1).recreate();
		showing((ExposeActivity) controllers.get(1).get(), "FW1006");
	}

	@Test
	public void failedLoadHidesTheActionsAndOffersARetry() {
		FavItems.addFav(load("FW1001").constructItem());
		// Set before the activity opens so the first load fails and the error page with the retry
		// button is shown.
		Settings.baseUrl = "http://127.0.0.1:1/";
		ExposeActivity a = open(new Intent());
		showing(a, a.getString(R.string.kein_netzwerk));
		// While the load has failed the contact action stays hidden.
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_contact).isVisible());
		startBackend(); // back online
		Button retry = (Button) current(a).getView().findViewById(R.id.button);
		assertEquals("Nochmal versuchen", retry.getText());
		retry.performClick();
		showing(a, "Helle Altbauwohnung im Lehel");
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_contact).isVisible());
	}

	@Test
	public void importPartnerBooksOnThePartnerPage() {
		ExposeActivity a = open(new Intent().putExtra("quickExpose", load("FW1011")));
		showing(a, "FW1011");
		assertEquals("Zur Buchung beim Anbieter", ((Button) current(a).getView().findViewById(R.id.contact)).getText());
		Intent i = pick(a, R.id.menu_contact);
		assertEquals(ExternActivity.class.getName(), i.getComponent().getClassName());
		// The partner URL is built as Settings.baseUrl + "partner/" + the online id.
		assertEquals(Settings.baseUrl + "partner/FW1011", i.getStringExtra("fewo_key_extern_url"));

		ExternActivity e = start(ExternActivity.class, i);
		assertEquals("Buchen beim Anbieter", e.getSupportActionBar().getTitle());
		WebView wv = (WebView) ((ViewGroup) e.findViewById(R.id.webviewContainer)).getChildAt(0);
		assertEquals(Settings.baseUrl + "partner/FW1011", shadowOf(wv).getLastLoadedUrl());
		View bar = e.findViewById(R.id.progress);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		// The bar is visible while progress is below 100 and hidden as INVISIBLE, not GONE, at
		// 100.
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// turned: the page keeps its title, script, links inside the app and the progress bar
		ExternActivity t = (ExternActivity) controllers.get(controllers.size() - 1).recreate().get();
		assertEquals("Buchen beim Anbieter", t.getSupportActionBar().getTitle());
		WebView tv = (WebView) ((ViewGroup) t.findViewById(R.id.webviewContainer)).getChildAt(0);
		assertTrue(tv.getSettings().getJavaScriptEnabled());
		// A return of true means the WebView does not load the link itself and the app handles it.
		assertTrue(tv.getWebViewClient().shouldOverrideUrlLoading(tv, Settings.baseUrl + "partner/FW1005"));
		shadowOf(tv).getWebChromeClient().onProgressChanged(tv, 40);
		assertEquals(View.VISIBLE, t.findViewById(R.id.progress).getVisibility());
	}
}
