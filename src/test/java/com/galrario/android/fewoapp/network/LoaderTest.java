package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.AllDays;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The six loaders against the backend replacement: what their callers need, and their failure values. */
public class LoaderTest extends AppTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private Region find(ArrayList<Region> list, String name) {
		for (Region r : list) if (r.getName().equals(name)) return r;
		throw new AssertionError(name + " not in " + list);
	}

	@Test
	public void regionsFromCountryToCityAndByTextAndPoint() {
		ArrayList<Region> countries = new RegionLoader(ctx, null, false, null, -1).loadInBackground();
		assertEquals(3, countries.size());
		Region de = find(countries, "Deutschland");
		assertEquals("DE", de.getRegionId());
		ArrayList<Region> regions = new RegionLoader(ctx, de, false, null, -1).loadInBackground();
		Region bayern = find(regions, "Bayern");
		assertEquals("DE", bayern.getCountryId());
		ArrayList<Region> cities = new RegionLoader(ctx, bayern, true, null, -1).loadInBackground();
		Region muc = find(cities, "München");
		assertTrue(muc.isCity());
		assertEquals("Bayern", muc.getParentRegionName());
		assertEquals(48.25, muc.getGeoRectangle().getTop(), 1e-9);

		assertEquals(2, new RegionLoader(ctx, null, false, "salzburg", -1).loadInBackground().size());
		assertTrue(new RegionLoader(ctx, null, false, "Berlin", -1).loadInBackground().isEmpty());
		// idea 16 (ski) has listings in Germany and Austria only
		assertEquals(2, new RegionLoader(ctx, null, false, null, 16).loadInBackground().size());
		assertEquals("Italien", new RegionLoader(ctx, 43.77, 11.25).loadInBackground().get(0).getCountry());
	}

	@Test
	public void searchPagesCountsAndListings() {
		Search s = new Search();
		s.setRegion(find(new RegionLoader(ctx, null, false, null, -1).loadInBackground(), "Österreich"));
		int count = new CountLoader(ctx, s).loadInBackground();
		assertEquals(4, count);

		Result first = new ItemLoader(ctx, s, 1, 3).loadInBackground();
		assertEquals(1, first.getLastLoadedPage());
		assertEquals(2, first.getLastPage());
		assertEquals(count, first.getTotalCount());
		assertEquals(3, first.getItems().size());
		Result second = new ItemLoader(ctx, s, 2, 3).loadInBackground();
		assertEquals(1, second.getItems().size());
		first.addItems(second.getItems());
		assertEquals(count, first.getItems().size());
		Item it = first.getItems().get(0);
		assertTrue(it.getBigUrl().startsWith(Settings.baseUrl));
		assertFalse(it.getAddress().getCity().isEmpty());

		Expose e = new ExposeLoader(ctx, it.getOnlineId()).loadInBackground();
		assertEquals(it.getGuid(), e.getGuid());
		assertEquals(it.getGuid(), e.constructItem().getGuid());
		assertNotNull(e.getOffererContact().getPhone());

		AllDays days = new DaysLoader(ctx, it.getOnlineId()).loadInBackground();
		assertFalse(days.getDays().isEmpty());
		for (int i = 1; i < days.getDays().size(); i++) {
			long gap = days.getDays().get(i).date.getTime() - days.getDays().get(i - 1).date.getTime();
			assertEquals("days are consecutive", 1, Math.round(gap / (double) TimeUnit.DAYS.toMillis(1)));
		}
		assertTrue(new DaysLoader(ctx, "FW1012").loadInBackground().getDays().isEmpty());
	}

	@Test
	public void enquiryIsSentOnlyComplete() {
		Expose e = new ExposeLoader(ctx, "FW1003").loadInBackground();
		Contact c = new Contact();
		c.setLastName("Muster");
		c.setEmail("max@example.org");
		c.setArrivalDate("01.08.2031");
		c.setDepartureDate("08.08.2031");
		c.setAdults(2);
		c.setTotalNumberOfPeople(2);
		c.setMessage("Frei?");
		int before = backend.BackendServer.ENQUIRIES.size();
		assertTrue(new ContactLoader(ctx, c, e.getGuid()).loadInBackground());
		assertEquals(before + 1, backend.BackendServer.ENQUIRIES.size());
		assertEquals("Muster", backend.BackendServer.ENQUIRIES.get(before).get("lastName"));
		c.setEmail("");
		assertFalse(new ContactLoader(ctx, c, e.getGuid()).loadInBackground());
	}

	@Test
	public void unknownIdAndUnreachableServerGiveTheFailureValues() {
		Expose gone = new ExposeLoader(ctx, "FW9999").loadInBackground();
		assertEquals(404, gone.getHttpStatus());
		assertEquals("FW9999", gone.getOnlineIdFromSearch());

		Settings.baseUrl = "http://127.0.0.1:1/";
		Search s = new Search();
		assertNull(new RegionLoader(ctx, null, false, "Kiel", -1).loadInBackground());
		assertEquals(-1, (int) new CountLoader(ctx, s).loadInBackground());
		assertNull(new ItemLoader(ctx, s, 1, 90).loadInBackground());
		assertNull(new ExposeLoader(ctx, "FW1001").loadInBackground());
		assertNull(new DaysLoader(ctx, "FW1001").loadInBackground());
		assertFalse(new ContactLoader(ctx, new Contact(), "x").loadInBackground());
	}
}
