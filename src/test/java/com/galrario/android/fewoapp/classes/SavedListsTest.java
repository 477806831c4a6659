package com.galrario.android.fewoapp.classes;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.database.DatabaseHelper;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the favourites (FavItems) and saved searches (MeineSuchen) that the list screens rest on. */
public class SavedListsTest extends AppTest {

	public static class Events {
		final List<Object> got = new ArrayList<>();
		public void onEvent(FavsChangedEvent e) { got.add(e); }
		public void onEvent(MeineSuchenChangedEvent e) { got.add(e); }
	}

	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	private final Events events = new Events();

	private static Item item(int id) {
		Item i = new Item();
		i.setId(id);
		i.setGuid("g" + id);
		return i;
	}

	private List<String> savedGuids() {
		List<String> l = new ArrayList<>();
		for (Item i : db.getItems()) l.add(i.getGuid());
		return l;
	}

	@Test
	public void favouritesAddRemoveUndoAndSave() {
		EventBus.getDefault().register(events);
		FavItems.addFav(item(1));
		FavItems.addFav(item(2));
		FavItems.addFav(item(3));
		FavItems.addFav(item(2)); // already there: nothing changes
		assertEquals(3, FavItems.size());
		assertEquals(3, events.got.size());
		assertEquals("g3", ((FavsChangedEvent) events.got.get(2)).getGuid());
		assertNull(FavItems.getItem(3));
		assertNull(FavItems.getItem(-1));

		FavItems.removeFav("unknown");
		assertEquals(3, events.got.size());
		FavItems.removeFav("g2");
		assertEquals("g3", FavItems.getItem(1).getGuid());
		waitForSaves();
		assertTrue(savedGuids().size() == 2 && !savedGuids().contains("g2"));

		FavItems.undo();
		assertEquals("g2", FavItems.getItem(1).getGuid());
		FavsChangedEvent undo = (FavsChangedEvent) events.got.get(events.got.size() - 1);
		assertTrue(undo.isUndo());
		assertEquals(1, undo.getLastDeletedPos());
		FavItems.undo(); // only once
		assertEquals(3, FavItems.size());
		waitForSaves();
		assertTrue(savedGuids().size() == 3 && savedGuids().contains("g2"));
	}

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
	public void savedSearchesReplaceEqualCountUndoAndSave() {
		EventBus.getDefault().register(events);
		Search a = search(1, "A", false), b = search(2, "B", false), map = search(3, "A", true);
		Search noRegion = new Search();
		noRegion.setIdeeId(16);
		MeineSuchen.addSearch(a);
		MeineSuchen.addSearch(b);
		MeineSuchen.addSearch(map);
		MeineSuchen.addSearch(noRegion);
		assertEquals(4, events.got.size());
		// the regions offered to the quick search: no map or region-less searches, each name once
		assertEquals("[B, A]", MeineSuchen.getSearchedRegions().keySet().toString());

		Search againA = search(1, "A", false);
		againA.setTotalCount(7);
		MeineSuchen.addSearch(againA);
		assertEquals(4, MeineSuchen.getSearches().size());
		assertSame(againA, MeineSuchen.getSearches().get(0));

		MeineSuchen.setCountForSearch(b.hashCode(), 12);
		assertEquals(12, b.getTotalCount());
		assertTrue(b.isTotalCountIsFresh());
		int n = events.got.size();
		MeineSuchen.setCountForSearch(12345, 3);
		MeineSuchen.removeSearch(12345);
		assertEquals(n, events.got.size());

		int posMap = MeineSuchen.getSearches().indexOf(map);
		assertEquals(2, posMap);
		MeineSuchen.removeSearch(map.hashCode());
		waitForSaves();
		assertEquals(3, db.getSearches().size());
		MeineSuchen.undo();
		assertSame(map, MeineSuchen.getSearches().get(posMap));
		MeineSuchen.undo();
		assertEquals(4, MeineSuchen.getSearches().size());
		waitForSaves();
		assertTrue(db.getSearches().size() == 4 && db.getSearches().get(0).getTotalCount() == 7);
	}
}
