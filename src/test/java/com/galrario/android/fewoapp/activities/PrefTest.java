/*
 * Checks that the delete-data button in PrefActivity empties favourites, saved searches and the
 * saved contact in memory and in the database. It also checks that a MerkzettelActivity already
 * open redraws to its empty text. The setup stores the first hit of a real backend search, one
 * search and one contact, and waits for the background writes before the first assertions.
 */
package com.galrario.android.fewoapp.activities;

import android.app.Application;
import android.content.Intent;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.merkzettel.MerkzettelActivity;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.database.DatabaseHelper;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ItemLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PrefTest extends AppTest {

	@Test
	public void deleteDataEmptiesEverythingAndOpenScreensRefresh() {
		Application app = RuntimeEnvironment.getApplication();
		Region r = new Region();
		r.setRegionId("DE-BY");
		r.setName("Bayern");
		Search s = new Search();
		s.setRegion(r);
		// The loader runs directly on the test thread, so it returns synchronously; get(0) needs
		// the backend to answer at least one hit for this region.
		Item fav = new ItemLoader(app, s, 1, 90).loadInBackground().getItems().get(0);
		FavItems.addFav(fav);
		MeineSuchen.addSearch(s);
		Contact c = new Contact();
		c.setLastName("Muster");
		c.setEmail("m@example.org");
		GlobalApp.saveContact(c);
		DatabaseHelper db = new DatabaseHelper(app);
		// Both waits are needed: the contact is polled through the database, while waitForSaves
		// only covers the favourite and search writes.
		waitFor(() -> db.getContact() != null);
		waitForSaves();
		assertTrue(db.getItems().size() == 1 && db.getSearches().size() == 1);

		// The list screen is opened before the deletion and stays alive, so the test sees how a
		// screen already showing the favourite refreshes.
		MerkzettelActivity m = start(MerkzettelActivity.class, new Intent(app, MerkzettelActivity.class));
		frames(m);
		assertTrue(texts(m.getWindow().getDecorView()).contains(fav.getTitle()));
		PrefActivity p = start(PrefActivity.class, new Intent(app, PrefActivity.class));
		p.findViewById(R.id.deletedata).performClick();
		idle();

		assertEquals(app.getString(R.string.daten_geloescht), ShadowToast.getTextOfLatestToast());
		assertEquals(0, FavItems.size());
		assertTrue(MeineSuchen.getSearches().isEmpty());
		assertNull(GlobalApp.savedContact);
		assertTrue(db.getItems().isEmpty());
		assertTrue(db.getSearches().isEmpty());
		assertNull(db.getContact());
		// Drawing again lets the open list redraw before its texts are read.
		frames(m);
		String shown = texts(m.getWindow().getDecorView());
		assertTrue(shown, shown.contains(app.getString(R.string.merkzettel_leer_short)));
		assertFalse(shown.contains(fav.getTitle()));
	}
}
