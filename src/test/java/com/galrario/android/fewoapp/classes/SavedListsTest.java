/*
 * Tests for the rules of the static favourites and saved-search lists that the list screens rely
 * on: ignored duplicates and unknown ids, which saved searches the quick search offers, and
 * replacing an equal search. An EventBus subscriber counts the change events that each step posts.
 */
package com.galrario.android.fewoapp.classes;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Rules of the favourites (FavItems) and saved searches (MeineSuchen) that the list screens rest on. */
public class SavedListsTest extends AppTest {

	/**
	 * Collects every favourites and saved-searches change event; EventBus finds the onEvent
	 * methods by name and parameter type.
	 */
	public static class Events {
		final List<Object> got = new ArrayList<>();
		public void onEvent(FavsChangedEvent e) { got.add(e); }
		public void onEvent(MeineSuchenChangedEvent e) { got.add(e); }
	}

	private final Events events = new Events();

	@Test
	public void favouritesIgnoreADuplicateAndAnUnknownGuid() {
		EventBus.getDefault().register(events);
		Item i = new Item();
		i.setGuid("g1");
		FavItems.addFav(i);
		FavItems.addFav(i); // already there: nothing changes
		FavItems.removeFav("unknown");
		// The duplicate add and the unknown removal change nothing, so only the first add posts an
		// event.
		assertEquals(1, FavItems.size());
		assertEquals(1, events.got.size());
	}

	/**
	 * A map search gets an empty rectangle, so it differs from a region search with the same id
	 * and name.
	 */
	private static Search search(int regionId, String name, boolean fromMap) {
		Region r = new Region();
		r.setId(regionId);
		r.setName(name);
		if (fromMap) r.setGeoRectangle(new GeoRectangle());
		Search s = new Search();
		s.setRegion(r);
		s.setFromMap(fromMap);
		return s;
	}

	@Test
	public void savedSearchesReplaceAnEqualOneAndIgnoreUnknownHashes() {
		EventBus.getDefault().register(events);
		Search noRegion = new Search();
		noRegion.setIdeeId(16);
		// Newest goes first (see get(0) below), so after the four adds the list reads noRegion, A
		// from map, B, A. Dropping the map and region-less searches leaves B, A.
		MeineSuchen.addSearch(search(1, "A", false));
		MeineSuchen.addSearch(search(2, "B", false));
		MeineSuchen.addSearch(search(3, "A", true));
		MeineSuchen.addSearch(noRegion);
		// the regions offered to the quick search: no map or region-less searches, each name once
		assertEquals("[B, A]", MeineSuchen.getSearchedRegions().keySet().toString());

		// Equal to the first search (same id, name and no map), so it replaces that one: the size
		// stays 4 and the new object moves to the front.
		Search againA = search(1, "A", false);
		MeineSuchen.addSearch(againA);
		assertEquals(4, MeineSuchen.getSearches().size());
		assertSame(againA, MeineSuchen.getSearches().get(0));

		int n = events.got.size();
		// No saved search has the hash 12345, so neither call may post an event.
		MeineSuchen.setCountForSearch(12345, 3);
		MeineSuchen.removeSearch(12345);
		assertEquals(n, events.got.size());
	}
}
