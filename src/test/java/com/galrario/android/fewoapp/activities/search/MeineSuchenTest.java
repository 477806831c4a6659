/*
 * Robolectric tests for the saved searches screen. Searches are added through MeineSuchen and are
 * written to the database, and the tests check that they survive a simulated restart, get their
 * counts fetched again, open the result list, and can be deleted with an undo. The three builders
 * give one search of each kind: a region, a map rectangle and an idea. Rows are read from laid-out
 * grid children, which is why open runs frames before returning.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.database.DatabaseHelper;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeineSuchenTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The region has both a numeric id and a code, and the country id "DE" goes with the flag_de
	 * icon asserted below.
	 */
	static Search regionSearch() {
		Region r = new Region();
		r.setId(11);
		r.setRegionId("DE-BY");
		r.setName("Bayern");
		r.setCountryId("DE");
		Search s = new Search();
		s.setRegion(r);
		return s;
	}

	/** the rectangle of Sylt, taken from the map */
	static Search mapSearch() {
		// A map search has no region id. It has a rectangle and the fromMap flag, and its row
		// title reads "Kartenausschnitt in Sylt".
		GeoRectangle g = new GeoRectangle();
		g.setTop(55.06); g.setLeft(8.27); g.setBottom(54.73); g.setRight(8.47);
		Region r = new Region();
		r.setName("Sylt");
		r.setGeoRectangle(g);
		Search s = new Search();
		s.setRegion(r);
		s.setFromMap(true);
		return s;
	}

	static Search ideaSearch() {
		Search s = new Search();
		s.setIdeeId(16);
		// The id goes into the list the getter returns, so the idea's own id is also its only
		// feature.
		s.getMerkmalIds().add(16);
		return s;
	}

	private MeineSuchenActivity open() {
		MeineSuchenActivity a = start(MeineSuchenActivity.class, new Intent(app, MeineSuchenActivity.class));
		frames(a);
		return a;
	}

	private static String row(GridView gv, int i) {
		// Only children that have been laid out exist, so callers must have run frames first.
		return texts(gv.getChildAt(i));
	}

	private static int iconRes(GridView gv, int i) {
		Drawable d = ((ImageView) gv.getChildAt(i).findViewById(R.id.flag)).getDrawable();
		// Returns 0 when the flag view has no drawable, as for the idea row, and otherwise the
		// resource that the shadow recorded.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void savedSearchesSurviveRestartGetFreshCountsAndOpen() {
		Search map = mapSearch();
		// The stale 99 must be replaced by a freshly fetched count once the search is loaded
		// again.
		map.setTotalCount(99); // stale count from when it was saved
		MeineSuchen.addSearch(map);
		MeineSuchen.addSearch(ideaSearch());
		MeineSuchen.addSearch(regionSearch());
		DatabaseHelper db = new DatabaseHelper(app);
		// Waits for pending saves before the database rows are counted.
		waitForSaves();
		assertEquals(3, db.getSearches().size());
		// restart: memory gone, the app loads again as on a new start
		MeineSuchen.setSearches(new ArrayList<Search>());
		((GlobalApp) app).onCreate();

		MeineSuchenActivity a = open();
		GridView gv = (GridView) a.findViewById(R.id.gridView1);
		// The map row is last, so waiting for its count covers the rows above it.
		waitFor(() -> row(gv, 2).contains("1 Treffer"));
		// The rows come newest first: they were added as map, idea, region and are shown as
		// region, idea, map.
		assertTrue(row(gv, 0), row(gv, 0).startsWith("Bayern\nkeine Einschränkungen\n2 Treffer"));
		assertTrue(row(gv, 1), row(gv, 1).startsWith("Skiurlaub\n1 Merkmal\n4 Treffer"));
		assertTrue(row(gv, 2), row(gv, 2).startsWith("Kartenausschnitt in Sylt\n"));
		assertEquals(R.drawable.flag_de, iconRes(gv, 0));
		assertEquals(0, iconRes(gv, 1));
		assertEquals(R.drawable.ic_map_dark, iconRes(gv, 2));

		shadowOf(gv).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		// Compared by hashCode against a freshly built idea search.
		assertEquals(ideaSearch().hashCode(), next.getSerializableExtra("fewo_key_search").hashCode());
	}

	@Test
	public void failedCountIsNotAskedForAgainAndAgain() {
		MeineSuchen.addSearch(regionSearch());
		waitForSaves();
		// A closed port makes every count request fail.
		Settings.baseUrl = "http://127.0.0.1:1/"; // a closed port
		MeineSuchenActivity a = open();
		// The call itself takes one id, so if only before + 1 comes back after twenty frames,
		// nothing in between took an id for another count loader.
		int before = Tools.giveId();
		for (int i = 0; i < 20; i++) frames(a);
		assertEquals("no further count loader", before + 1, Tools.giveId());
		assertTrue(row((GridView) a.findViewById(R.id.gridView1), 0).startsWith("Bayern"));
	}

	@Test
	public void deleteWithUndoAndEmptyNotice() {
		String empty = app.getString(R.string.meinesuchen_leer_short);
		MeineSuchenActivity a = open();
		// With no saved searches, the screen shows the empty notice.
		assertTrue(texts(a.getWindow().getDecorView()).contains(empty));
		a.finish();

		MeineSuchen.addSearch(regionSearch());
		MeineSuchen.addSearch(ideaSearch());
		DatabaseHelper db = new DatabaseHelper(app);
		MeineSuchenActivity b = open();
		GridView gv = (GridView) b.findViewById(R.id.gridView1);
		assertFalse(texts(b.getWindow().getDecorView()).contains(empty));

		// Child 0 is the idea search, the newest one, so Bayern is left.
		gv.getChildAt(0).findViewById(R.id.delete).performClick();
		frames(b);
		assertEquals(1, gv.getAdapter().getCount());
		assertTrue(row(gv, 0).startsWith("Bayern"));
		waitForSaves();
		assertEquals(1, db.getSearches().size());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		// Undo puts the idea search back in front.
		pop.getContentView().findViewById(R.id.undo_button).performClick();
		frames(b);
		assertEquals(2, gv.getAdapter().getCount());
		assertTrue(row(gv, 0).startsWith("Skiurlaub"));
		waitForSaves();
		assertEquals(2, db.getSearches().size());

		for (int i = 0; i < 2; i++) {
			// Always deletes whatever row is currently first.
			gv.getChildAt(0).findViewById(R.id.delete).performClick();
			frames(b);
		}
		assertEquals(0, gv.getAdapter().getCount());
		assertTrue(texts(b.getWindow().getDecorView()).contains(empty));
		waitForSaves();
		assertTrue(db.getSearches().isEmpty());
	}
}
