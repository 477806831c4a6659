/*
 * Follows the path from a region search to a listing's map. ResultActivity is started with a
 * Search for one region, the second result in its grid is clicked to open ExposeActivity, and that
 * screen's map menu item opens ExposeMapActivity. The map screen must then show the listing's
 * title and location description in the action bar. It must also show exactly one marker at the
 * listing's coordinates, with the camera centred there at zoom 12. Markers are collected by
 * walking the view tree for views whose tag is a Marker.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.search.ResultActivity;
import com.galrario.android.fewoapp.activities.search.ResultFragment;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExposeMapTest extends AppTest {

	/**
	 * Depth-first: checks each view's tag, then recurses into every child, so markers at any depth
	 * are collected.
	 */
	private static void markers(View v, List<Marker> out) {
		if (v.getTag() instanceof Marker) out.add((Marker) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) markers(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void listingMapShowsOneMarkerAtTheListing() {
		Region r = new Region();
		r.setRegionId("DE-BY");
		r.setName("Bayern");
		r.setGeoRectangle(new GeoRectangle());
		Search s = new Search();
		s.setRegion(r);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		in.putExtra("fewo_key_search", s);
		ResultActivity list = start(ResultActivity.class, in);
		ResultFragment rf = (ResultFragment) list.getSupportFragmentManager().findFragmentById(R.id.result);
		// The first result must be loaded before the item at index 1 can be read and clicked.
		waitFor(() -> rf.getAdapter().getResult() != null);
		Item item = rf.getAdapter().getResult().getItems().get(1);
		GridView grid = (GridView) list.findViewById(R.id.gridView1);
		// Position 1 matches the item read from index 1 above; the null view and id 0 are enough
		// to trigger the click.
		grid.performItemClick(null, 1, 0);
		ExposeActivity expose = follow(list, ExposeActivity.class);
		Toolbar toolbar = (Toolbar) expose.findViewById(R.id.toolbar);
		// The map item may be missing or hidden until the listing has loaded, so the wait requires
		// both that it exists and that it is visible.
		waitFor(() -> toolbar.getMenu().findItem(R.id.menu_expose_map) != null
				&& toolbar.getMenu().findItem(R.id.menu_expose_map).isVisible());

		shadowOf(expose).clickMenuItem(R.id.menu_expose_map);
		ExposeMapActivity map = follow(expose, ExposeMapActivity.class);
		settle();
		assertEquals(item.getTitle(), map.getSupportActionBar().getTitle());
		assertEquals(item.getLocation().getDescription(), map.getSupportActionBar().getSubtitle());
		List<Marker> markers = new ArrayList<>();
		markers(map.getWindow().getDecorView(), markers);
		LatLng at = new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude());
		assertEquals(1, markers.size());
		// A delta of 0 makes these exact comparisons: the marker must sit at the item's
		// coordinates with no rounding.
		assertEquals(at.latitude, markers.get(0).getPosition().latitude, 0);
		assertEquals(at.longitude, markers.get(0).getPosition().longitude, 0);
		CameraPosition camera = ((ExposeMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).gmap.getCameraPosition();
		assertEquals(at.latitude, camera.target.latitude, 0);
		assertEquals(at.longitude, camera.target.longitude, 0);
		// The camera target is read from the fragment's gmap field, and the zoom must be exactly
		// 12.
		assertEquals(12f, camera.zoom, 0f);
	}
}
