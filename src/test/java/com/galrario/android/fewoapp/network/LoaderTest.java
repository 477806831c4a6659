/*
 * Tests that call the loaders' loadInBackground directly against the backend at Settings.baseUrl.
 * They follow the place chain from country to region to city, check that paged search results add
 * up to the separate count, and check that the day list runs on consecutive days and is null when
 * the server can't be reached.
 */
package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.AllDays;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Loaders against the backend replacement: the place chain, paging and the day list. */
public class LoaderTest extends AppTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Fails with every loaded name in the message when the wanted place is missing.
	 */
	private Region find(ArrayList<Region> list, String name) {
		for (Region r : list) if (r.getName().equals(name)) return r;
		throw new AssertionError(name + " not in " + list);
	}

	@Test
	public void regionsFromCountryToCity() {
		// With no parent the loader gives the top level, where Deutschland is found.
		Region de = find(new RegionLoader(ctx, null, false, null, -1).loadInBackground(), "Deutschland");
		assertEquals("DE", de.getRegionId());
		Region bayern = find(new RegionLoader(ctx, de, false, null, -1).loadInBackground(), "Bayern");
		assertEquals("DE", bayern.getCountryId());
		// With Bayern as parent and the third argument true, the list holds the city München.
		Region muc = find(new RegionLoader(ctx, bayern, true, null, -1).loadInBackground(), "München");
		assertTrue(muc.isCity());
		assertEquals("Bayern", muc.getParentRegionName());
		assertEquals(48.25, muc.getGeoRectangle().getTop(), 1e-9);
	}

	@Test
	public void searchPagesAddUpToTheCount() {
		Search s = new Search();
		s.setRegion(find(new RegionLoader(ctx, null, false, null, -1).loadInBackground(), "Österreich"));
		int count = new CountLoader(ctx, s).loadInBackground();
		// Page 1 with page size 3. lastPage 2 means the count is 4 to 6, so page 2 holds count - 3
		// items.
		Result first = new ItemLoader(ctx, s, 1, 3).loadInBackground();
		assertEquals(1, first.getLastLoadedPage());
		assertEquals(2, first.getLastPage());
		assertEquals(count, first.getTotalCount());
		assertEquals(3, first.getItems().size());
		Result second = new ItemLoader(ctx, s, 2, 3).loadInBackground();
		assertEquals(count - 3, second.getItems().size());
		// Appending page 2 to page 1 must give exactly the separate count.
		first.addItems(second.getItems());
		assertEquals(count, first.getItems().size());
	}

	@Test
	public void daysAreConsecutiveAndNullWithoutServer() {
		AllDays days = new DaysLoader(ctx, "FW1001").loadInBackground();
		assertFalse(days.getDays().isEmpty());
		for (int i = 1; i < days.getDays().size(); i++) {
			long gap = days.getDays().get(i).date.getTime() - days.getDays().get(i - 1).date.getTime();
			// The gap is rounded to whole days, so a 23- or 25-hour day at a clock change still
			// counts as 1.
			assertEquals("days are consecutive", 1, Math.round(gap / (double) TimeUnit.DAYS.toMillis(1)));
		}
		// Nothing listens on loopback port 1, so the loader must give null rather than throw.
		Settings.baseUrl = "http://127.0.0.1:1/";
		assertNull(new DaysLoader(ctx, "FW1001").loadInBackground());
	}
}
