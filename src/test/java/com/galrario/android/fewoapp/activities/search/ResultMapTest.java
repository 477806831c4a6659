/*
 * Tests that drive the Bayern result list into the map screen. They check the map's hit count and
 * markers, the info window leading to a listing, zooming, and the button that hands the visible
 * area back to the list as a new search. Every test first loads the list through bayernList, then
 * opens the map with openMap. Counts are read through loadedHits, which also checks that the
 * fragment's search rectangle matches the visible region and that every marker lies inside it. The
 * helpers find views by walking the whole window tree with collect.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from bayernList, so the list's first page is loaded before the map is opened
 * from it.
 */
public class ResultMapTest extends AppTest {

	/** The result list for Bayern, as the quick search starts it, once its first page is shown. */
	private ResultActivity bayernList() {
		// The region is built by hand with its id and rectangle. The first test later compares the
		// map's count against this list's total.
		Region r = new Region();
		r.setRegionId("DE-BY");
		r.setName("Bayern");
		GeoRectangle g = new GeoRectangle();
		g.setTop(50.56); g.setLeft(8.98); g.setBottom(47.27); g.setRight(13.84);
		r.setGeoRectangle(g);
		Search s = new Search();
		s.setRegion(r);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		in.putExtra("fewo_key_search", s);
		ResultActivity list = start(ResultActivity.class, in);
		// Both the adapter and its result must exist, so callers can read
		// getResult().getTotalCount() without a null check.
		waitFor(() -> list.resFrg.getAdapter() != null && list.resFrg.getAdapter().getResult() != null);
		return list;
	}

	/** Opens the map from the list's menu; settles the delayed zoom to the region. */
	private ResultMapActivity openMap(ResultActivity list) {
		shadowOf(list).clickMenuItem(R.id.menu_result_map);
		// The map activity is taken from what the list's menu click started, rather than created
		// directly.
		ResultMapActivity map = follow(list, ResultMapActivity.class);
		settle();
		return map;
	}

	private static ResultMapFragment frag(ResultMapActivity map) {
		// Looks the map fragment up by its container id; the cast fails if another fragment type
		// sits there.
		return (ResultMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapfragment);
	}

	private static Button take(Activity a) {
		return (Button) a.findViewById(R.id.take);
	}

	/**
	 * Walks the view tree depth-first, and one view can land in both lists. A null content
	 * description becomes the text "null" through String.valueOf, so with desc "" only views whose
	 * description is really empty count as found.
	 */
	private static void collect(View v, String desc, List<View> markers, List<View> found) {
		if (v.getTag() instanceof Marker) markers.add(v);
		if (desc.contentEquals(String.valueOf(v.getContentDescription()))) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), desc, markers, found);
	}

	private static List<View> markers(Activity a) {
		List<View> m = new ArrayList<>();
		// Passes "" and a throwaway list for the matches; only the marker list is kept.
		collect(a.getWindow().getDecorView(), "", m, new ArrayList<>());
		return m;
	}

	private static View byDescription(Activity a, String desc) {
		List<View> found = new ArrayList<>();
		collect(a.getWindow().getDecorView(), desc, new ArrayList<>(), found);
		// Gives the first match in depth-first order, or null when nothing matches.
		return found.isEmpty() ? null : found.get(0);
	}

	private static void assertSearchIsVisibleArea(ResultMapFragment f, Search s) {
		VisibleRegion vr = f.gmap.getProjection().getVisibleRegion();
		GeoRectangle g = s.getRegion().getGeoRectangle();
		// Requires an empty region id, so the Bayern id DE-BY must have been replaced once the map
		// area was taken as the search.
		assertEquals("", s.getRegion().getRegionId());
		// The farLeft corner is top-left, so its latitude must equal top and its longitude left;
		// the nearRight corner gives bottom and right. Each is compared within 1e-9.
		assertEquals(vr.farLeft.latitude, g.getTop(), 1e-9);
		assertEquals(vr.farLeft.longitude, g.getLeft(), 1e-9);
		assertEquals(vr.nearRight.latitude, g.getBottom(), 1e-9);
		assertEquals(vr.nearRight.longitude, g.getRight(), 1e-9);
	}

	/** Markers and button count stand for the hits inside the visible area, once they are loaded. */
	private static int loadedHits(ResultMapActivity map) {
		// The button's clickable state is taken as the sign that the count has arrived; before
		// that its text can't be parsed.
		waitFor(() -> take(map).isClickable());
		ResultMapFragment f = frag(map);
		assertSearchIsVisibleArea(f, f.search);
		String text = take(map).getText().toString();
		assertTrue(text, text.endsWith(" Treffer in Liste übernehmen"));
		// For the text "12 Treffer in Liste übernehmen", the substring up to the first space is
		// "12", which parses to 12.
		int hits = Integer.parseInt(text.substring(0, text.indexOf(' ')));
		List<View> markers = markers(map);
		// One marker view is expected per counted hit.
		assertEquals(hits, markers.size());
		VisibleRegion vr = f.gmap.getProjection().getVisibleRegion();
		// LatLngBounds takes the south-west corner then the north-east one, which are nearLeft and
		// farRight of the visible region.
		LatLngBounds visible = new LatLngBounds(vr.nearLeft, vr.farRight);
		for (View m : markers) assertTrue(visible.contains(((Marker) m.getTag()).getPosition()));
		return hits;
	}

	@Test
	public void mapShowsVisibleHitsOpensListingAndTakesArea() {
		ResultActivity list = bayernList();
		ResultMapActivity map = openMap(list);
		// The map's title is the region name of the list's search.
		assertEquals("Bayern", map.getSupportActionBar().getTitle());
		// The zoom to the region counts the visible area, which reaches beyond Bayern.
		assertTrue(loadedHits(map) > list.resFrg.getAdapter().getResult().getTotalCount());

		// A marker shows its listing's info window; a click on it opens that listing.
		View markerView = null;
		for (View m : markers(map))
			if (frag(map).marker2item.get((Marker) m.getTag()).getOnlineId().equals("FW1002")) markerView = m;
		Item item = frag(map).marker2item.get((Marker) markerView.getTag());
		// Clicking the marker view and settling lets the info window appear before it is searched
		// for.
		markerView.performClick();
		settle();
		// The info window is found by its content description, not by id.
		View window = byDescription(map, "Infofenster");
		assertNotNull(window);
		assertTrue(texts(window).contains(item.getTitle()));
		ImageView image = (ImageView) window.findViewById(R.id.imageView1);
		// Waits until the listing's image has arrived, so the click below happens on a fully
		// filled window.
		waitFor(() -> image.getDrawable() != null);
		window.performClick();
		// The click must start the listing screen, checked by class name, with the result and a
		// start position as extras.
		Intent expose = shadowOf(map).getNextStartedActivity();
		assertEquals("com.galrario.android.fewoapp.activities.expose.ExposeActivity", expose.getComponent().getClassName());
		Result shown = (Result) expose.getSerializableExtra("fewo_key_result");
		int pos = expose.getIntExtra("fewo_key_initpos", -1);
		// A position above 0 shows that FW1002 is not first in the handed-over result. The
		// position must index the listing that was clicked.
		assertTrue(pos > 0);
		assertEquals(item.getGuid(), shown.getItems().get(pos).getGuid());

		// Zooming in (after the swallowed marker move) counts the smaller area.
		byDescription(map, "Vergrößern").performClick();
		settle();
		// Kept, so the list's total after the take can be compared with this count.
		int hits = loadedHits(map);
		// the area is named after the country at the map centre (Garmisch) once its lookup answers
		waitFor(() -> "Deutschland".equals(frag(map).search.getRegion().getName()));

		// The take button must finish the map with RESULT_OK and put the new search under
		// "fewo_key_new_search".
		take(map).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent data = shadowOf(map).getResultIntent();
		Search taken = (Search) data.getSerializableExtra("fewo_key_new_search");
		assertTrue(taken.isFromMap());
		// The taken search carries exactly the visible rectangle, not the Bayern one.
		assertSearchIsVisibleArea(frag(map), taken);

		// The list then holds just the listings inside the taken rectangle, named after that country.
		shadowOf(list).receiveResult(map.getIntent(), Activity.RESULT_OK, data);
		waitFor(() -> list.resFrg.getAdapter().getResult() != null);
		Result r = list.resFrg.getAdapter().getResult();
		// Total and item count are equal, so all hits arrived on the first page.
		assertEquals(hits, r.getTotalCount());
		assertEquals(hits, r.getItems().size());
		GeoRectangle g = taken.getRegion().getGeoRectangle();
		for (Item i : r.getItems()) {
			// Bounds are inclusive on all four sides: a listing exactly on an edge passes.
			assertTrue(i.getLocation().getLatitude() <= g.getTop() && i.getLocation().getLatitude() >= g.getBottom());
			assertTrue(i.getLocation().getLongitude() >= g.getLeft() && i.getLocation().getLongitude() <= g.getRight());
		}
		// The title joins a fixed text with the country name that the lookup set.
		assertEquals("Kartenausschnitt in Deutschland", list.getSupportActionBar().getTitle());
	}

	@Test
	public void movingTheMapDropsTheFirstCount() {
		ResultActivity list = bayernList();
		// The call itself uses one id, so the next id is expected to go to the map's first count
		// loader.
		int first = Tools.giveId() + 1; // the id the map's first count gets
		ResultMapActivity map = openMap(list);
		loadedHits(map);
		// The zoom after opening moves the map, which starts a later count with a higher id.
		assertTrue(frag(map).lastCountLoaderId > first);
		// The first count's loader must be gone from the loader manager, not just superseded.
		assertNull(map.getSupportLoaderManager().getLoader(first));
	}

	@Test
	public void emptyAreaAndUnreachableBackendHandNothingOn() {
		ResultActivity list = bayernList();
		ResultMapActivity map = openMap(list);
		loadedHits(map);
		// Zoomed far into the empty middle of the region: the red notice, and nothing to take.
		for (int i = 0; i < 5; i++) byDescription(map, "Vergrößern").performClick();
		// Settles all five zoom steps before the notice is awaited.
		settle();
		waitFor(() -> texts(map.getWindow().getDecorView()).contains("Keine Ergebnisse in diesem Bereich"));
		// With no hits the take button stays unclickable, so loadedHits could not be used here.
		assertFalse(take(map).isClickable());

		// Without the backend the count fails: no markers, nothing to take.
		Settings.baseUrl = "http://127.0.0.1:1/";
		// A second map is opened from the same list after the backend URL points at loopback port
		// 1. The count request there fails.
		ResultMapActivity offline = openMap(list);
		// The loading text is still shown, because no count arrives.
		waitFor(() -> texts(offline.getWindow().getDecorView()).contains("Lade ..."));
		assertTrue(markers(offline).isEmpty());
		assertFalse(take(offline).isClickable());
	}
}
