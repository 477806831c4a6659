/*
 * Tests the favourites screen. FavItems is filled from listings fetched by the app's ItemLoader,
 * and DatabaseHelper is read after each change to confirm it was saved. Clearing FavItems and
 * rerunning GlobalApp.onCreate stands for a restart. The first test removes an entry with its
 * favbtn, brings it back through the undo popup and opens the pager on favourites. The second runs
 * with xlarge-land qualifiers: list and listing share the screen through layout weights, and back
 * closes the listing pane.
 */
package com.galrario.android.fewoapp.activities.merkzettel;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.database.DatabaseHelper;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ItemLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerkzettelTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Listings of Germany, as the backend answers the app's own loader. */
	private List<Item> listings() {
		Region r = new Region();
		r.setRegionId("DE");
		Search s = new Search();
		s.setRegion(r);
		return new ItemLoader(app, s, 1, 90).loadInBackground().getItems();
	}

	private MerkzettelActivity open() {
		MerkzettelActivity a = start(MerkzettelActivity.class, new Intent(app, MerkzettelActivity.class));
		frames(a);
		return a;
	}

	private static String screen(MerkzettelActivity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void favouritesSurviveRestartAreRemovedWithUndoAndOpenInPager() {
		MerkzettelActivity empty = open();
		assertTrue(screen(empty).contains(app.getString(R.string.merkzettel_leer_short)));
		empty.finish();
		List<Item> its = listings();
		// Added in the order 1 then 0; the first grid cell must later show item 1's title, which
		// checks that insertion order is kept.
		FavItems.addFav(its.get(1));
		FavItems.addFav(its.get(0));
		DatabaseHelper db = new DatabaseHelper(app);
		// The saves must finish before the database is read, or the count could still be short.
		waitForSaves();
		assertEquals(2, db.getItems().size());
		// restart: memory gone, the app loads again as on a new start
		FavItems.setFavs(new ArrayList<Item>());
		((GlobalApp) app).onCreate();

		MerkzettelActivity a = open();
		GridView gv = (GridView) a.findViewById(R.id.gridView1);
		// Both favourites must come back from the database after the simulated restart.
		assertEquals(2, gv.getAdapter().getCount());
		String shown = screen(a);
		assertTrue(shown, shown.contains(its.get(0).getTitle()) && shown.contains(its.get(1).getTitle()));

		String firstTitle = ((TextView) gv.getChildAt(0).findViewById(R.id.textView1)).getText().toString();
		// endsWith allows other text in front of the title in the cell.
		assertTrue("order kept: " + firstTitle, firstTitle.endsWith(its.get(1).getTitle()));
		gv.getChildAt(0).findViewById(R.id.favbtn).performClick();
		frames(a);
		assertEquals(1, gv.getAdapter().getCount());
		assertFalse(screen(a).contains(firstTitle));
		waitForSaves();
		// The removal is saved at once, before undo is offered, so the database drops to one
		// entry.
		assertEquals(1, db.getItems().size());

		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.undo_button).performClick();
		frames(a);
		assertEquals(2, gv.getAdapter().getCount());
		// Undo must restore the entry at its old position, the first cell, and save it back.
		assertTrue(((TextView) gv.getChildAt(0).findViewById(R.id.textView1)).getText().toString().equals(firstTitle));
		waitForSaves();
		assertEquals(2, db.getItems().size());

		shadowOf(gv).performItemClick(1);
		Intent next = shadowOf(a).peekNextStartedActivity();
		assertEquals(1, next.getIntExtra("fewo_key_initpos", -1));
		// Only the position is passed, with no result or quickExpose extra, so the pager is built
		// from FavItems: two pages, opened at 1.
		assertFalse(next.hasExtra("fewo_key_result") || next.hasExtra("quickExpose"));
		ExposeActivity e = follow(a, ExposeActivity.class);
		ViewPager pager = (ViewPager) e.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Pager position 1 shows FavItems entry 1, so that title must appear once the page has
		// loaded.
		String title = FavItems.getItem(1).getTitle();
		waitFor(() -> { frames(e); return texts(e.getWindow().getDecorView()).contains(title); });
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void xlargeShowsListAndListingSideBySide() {
		List<Item> its = listings();
		FavItems.addFav(its.get(0));
		FavItems.addFav(its.get(1));
		MerkzettelActivity a = open();
		GridView gv = (GridView) a.findViewById(R.id.gridView1);
		assertTrue(GlobalApp.twoPane);

		shadowOf(gv).performItemClick(1);
		frames(a);
		// In two-pane mode a click fills the side pane instead of starting ExposeActivity.
		assertEquals("no activity is started on xlarge", null, shadowOf(a).getNextStartedActivity());
		assertEquals(1f, ((LinearLayout.LayoutParams) a.mzFrg.getView().getLayoutParams()).weight, 0);
		// With a listing open, the list and listing panes split the width 1:2 and the grid falls
		// back to one column.
		assertEquals(2f, ((LinearLayout.LayoutParams) a.expHFrg.getView().getLayoutParams()).weight, 0);
		assertEquals(1, gv.getNumColumns());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// "Preis:" appears once the listing page in the side pane has loaded.
		waitFor(() -> { frames(a); return screen(a).contains("Preis:"); });

		shadowOf(gv).performItemClick(0);
		idle();
		assertEquals(0, pager.getCurrentItem());

		a.onBackPressed();
		frames(a);
		assertFalse(GlobalApp.exposeViewOpen);
		assertEquals(0f, ((LinearLayout.LayoutParams) a.expHFrg.getView().getLayoutParams()).weight, 0);
		// Back closes the listing pane: its weight drops to 0, exposeViewOpen is cleared and the
		// grid returns to three columns.
		assertEquals(3, gv.getNumColumns());
	}
}
