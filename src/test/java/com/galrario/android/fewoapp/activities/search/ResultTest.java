/*
 * Tests for the result list started from the quick search. They cover the shown hits, the kept
 * search, opening a listing, sorting, the favourite star, notices for empty and failed loads with
 * retry, and the two-pane layout on extra-large screens. Each test calls results first, which
 * fills the shared fields a, gv and base. The adapter, ids and button helpers only work after that
 * call. An @After method resets the static pane flags that the two-pane test sets.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.adapters.ItemAdapter;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.uielements.CheckableImageButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultTest extends AppTest {

	/**
	 * Holds the backend URL from before a test redirects it, so the failure test can restore it
	 * for its retry.
	 */
	private String base;
	private ResultActivity a;
	private GridView gv;

	@After
	public void resetPaneFlags() {
		// These flags are static, so they are reset after each test and don't carry the two-pane
		// state into the next one.
		GlobalApp.exposeViewOpen = false;
		GlobalApp.twoPane = false;
	}

	/** Quick search for the place, then the result screen it starts, as the system starts it. */
	private void results(String place, boolean netDown) {
		SearchActivity s = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		((android.widget.TextView) s.findViewById(R.id.ortedit)).setText(place);
		s.findViewById(R.id.imgbtn).performClick();
		// Peeking leaves the started intent in place, so follow below can still take it.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		base = Settings.baseUrl;
		// The URL is redirected only after the place lookup has started the result screen, so only
		// the result loading meets the closed port.
		if (netDown) Settings.baseUrl = "http://127.0.0.1:1/"; // a closed port
		a = follow(s, ResultActivity.class);
		gv = (GridView) a.findViewById(R.id.gridView1);
		// Waits until the adapter is no longer loading, then settles the UI so rows and toasts are
		// in place.
		waitFor(() -> !adapter().isLoading());
		settle();
	}

	private ItemAdapter adapter() {
		// The grid's adapter is cast to ItemAdapter; a different adapter type would throw here.
		return (ItemAdapter) gv.getAdapter();
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		// Online ids in adapter order, which the sort test compares against the expected order.
		for (int i = 0; i < adapter().getCount(); i++) ids.add(((Item) adapter().getItem(i)).getOnlineId());
		return ids;
	}

	private View button(int id) {
		View v = a.findViewById(id);
		// Requires the view to exist, be VISIBLE and actually be shown with all its ancestors
		// before a test clicks it.
		assertTrue(v != null && v.getVisibility() == View.VISIBLE && v.isShown());
		return v;
	}

	@Test
	public void listShowsHitsKeepsSearchAndOpensListing() {
		results("Deutschland", false);
		// The toast reports the hit count of the first page load.
		assertEquals("5 Treffer", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals(List.of("FW1001", "FW1002", "FW1003", "FW1004", "FW1005"), ids());
		assertTrue(texts(gv).contains("Stadtwohnung am Englischen Garten"));
		Search search = (Search) a.getIntent().getSerializableExtra("fewo_key_search");
		// The search handed to the result screen must be first among the saved searches, compared
		// by hashCode.
		assertEquals(search.hashCode(), MeineSuchen.getSearches().get(0).hashCode());
		// Everything fits on page 1 (lastPage 1): binding every row asks for no further page.
		for (int i = 0; i < gv.getCount(); i++) adapter().getView(i, null, gv);
		// Binding every row must not start another load, and the count stays at 5.
		assertFalse(adapter().isLoading());
		assertEquals(5, adapter().getCount());

		// A click on the third row (index 2) starts the listing screen at position 2, with all 5
		// items.
		shadowOf(gv).performItemClick(2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExposeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("fewo_key_initpos", -1));
		assertEquals(5, ((Result) next.getSerializableExtra("fewo_key_result")).getItems().size());
		// The region id DE comes from the place lookup of the quick search.
		assertEquals("DE", ((Search) next.getSerializableExtra("fewo_key_search")).getRegion().getRegionId());

		// The kept search's region fills the next quick search, which then needs no lookup.
		SearchActivity again = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		// The saved region's name prefills the place field of a fresh search screen.
		assertEquals("Deutschland", ((android.widget.TextView) again.findViewById(R.id.ortedit)).getText().toString());
		again.findViewById(R.id.imgbtn).performClick();
		// Read without waiting, so the click must start the result screen at once.
		next = shadowOf(again).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DE", ((Search) next.getSerializableExtra("fewo_key_search")).getRegion().getRegionId());
	}

	@Test
	public void sortMenuReordersAsTheBackendSorts() {
		results("Deutschland", false);
		shadowOf(a).clickMenuItem(R.id.action_sort);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Index 2 of the sort dialog is the choice under test.
		shadowOf(d).clickOnItem(2); // price ascending
		waitFor(() -> !adapter().isLoading());
		settle();
		// The new order comes from a fresh backend load, not from re-sorting the adapter.
		assertEquals(List.of("FW1005", "FW1004", "FW1001", "FW1002", "FW1003"), ids());
		// The choice at index 2 is stored as sort code 12 on the kept search.
		assertEquals(12, MeineSuchen.getSearches().get(0).getSortby());
		shadowOf(a).clickMenuItem(R.id.action_sort);
		// Reopening the dialog marks the stored choice as checked.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void starAddsAndRemovesFavourite() {
		results("Bayern", false);
		Item item = (Item) adapter().getItem(0);
		// The star of the first visible row belongs to adapter item 0.
		CheckableImageButton star = (CheckableImageButton) gv.getChildAt(0).findViewById(R.id.favbtn);
		star.performClick();
		settle();
		assertTrue(FavItems.contains(item.getGuid()));
		assertEquals("Auf Merkzettel gesetzt", ShadowToast.getTextOfLatestToast());
		// The star is looked up again from row 0 rather than reused, so the check also holds if
		// the row was rebound.
		star = (CheckableImageButton) gv.getChildAt(0).findViewById(R.id.favbtn);
		assertTrue(star.isChecked());
		star.performClick();
		settle();
		assertFalse(FavItems.contains(item.getGuid()));
		assertFalse(((CheckableImageButton) gv.getChildAt(0).findViewById(R.id.favbtn)).isChecked());

		// two stars tapped before the first one's animation has ended: both listings are kept
		gv.getChildAt(0).findViewById(R.id.favbtn).performClick();
		// The second star is clicked with no settle in between, while the first click's work is
		// still pending.
		gv.getChildAt(1).findViewById(R.id.favbtn).performClick();
		settle();
		assertTrue(FavItems.contains(item.getGuid()));
		assertTrue(FavItems.contains(((Item) adapter().getItem(1)).getGuid()));
	}

	@Test
	public void emptyResultAndNetworkFailureShowNotices() {
		// Florenz gives no hits, so both the short and the long empty notice must be shown.
		results("Florenz", false);
		String shown = texts(a.findViewById(R.id.result));
		assertTrue(shown, shown.contains(a.getString(R.string.ergebnis_leer_short)));
		assertTrue(shown.contains(a.getString(R.string.ergebnis_leer_long)));

		// The number of saved searches before the failing search; a failed load must not add one.
		int kept = MeineSuchen.getSearches().size();
		results("Deutschland", true);
		// The first pass retries against the still-closed port and expects the notice again. The
		// second pass restores the URL (i == 1) before retrying, so that retry succeeds.
		for (int i = 0; i < 2; i++) {
			shown = texts(a.findViewById(R.id.result));
			assertTrue(shown, shown.contains("Keine Netzwerkverbindung"));
			assertFalse(gv.isShown());
			assertEquals(kept, MeineSuchen.getSearches().size());
			if (i == 1) Settings.baseUrl = base;
			// button() also asserts that the retry button is visible and shown.
			button(R.id.button).performClick();
			waitFor(() -> !adapter().isLoading());
			settle();
		}
		assertFalse(texts(a.findViewById(R.id.result)).contains("Keine Netzwerkverbindung"));
		// Only the successful retry adds a saved search: kept + 1.
		assertEquals(kept + 1, MeineSuchen.getSearches().size());
		assertTrue(gv.isShown());
		assertEquals(5, adapter().getCount());
		assertTrue(texts(gv).contains("Stadtwohnung am Englischen Garten"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeOpensListingBesideTheList() {
		results("Deutschland", false);
		// The extra-large qualifier makes the screen two-pane.
		assertTrue(GlobalApp.twoPane);
		shadowOf(gv).performItemClick(1);
		idle();
		// No activity is started; the listing opens in the exposehost pane instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(GlobalApp.exposeViewOpen);
		View pane = a.getSupportFragmentManager().findFragmentById(R.id.exposehost).getView();
		// While the pane is open it takes weight 2 and the grid shrinks to one column.
		assertEquals(2f, ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight, 0);
		assertEquals(1, gv.getNumColumns());
		settle();
		// The pane shows the listing that was clicked at index 1.
		assertTrue(texts(pane).contains("Chalet mit Zugspitzblick"));

		shadowOf(gv).performItemClick(3);
		settle();
		// A second click moves the pager in the open pane to item 3 instead of starting a screen.
		assertEquals(3, ((android.support.v4.view.ViewPager) pane.findViewById(R.id.pager)).getCurrentItem());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Back closes the pane rather than finishing the activity: weight 0 and three columns
		// again.
		a.onBackPressed();
		idle();
		assertFalse(GlobalApp.exposeViewOpen);
		assertFalse(a.isFinishing());
		assertEquals(0f, ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight, 0);
		assertEquals(3, gv.getNumColumns());
	}
}
