/*
 * Robolectric tests for the quick search field on SearchActivity. A place name with one match
 * starts the result list, several matches open a chooser, and no match gives an alert. An online
 * id opens its listing or an alert. A backend that cannot be reached gives the no-network alert,
 * blank input shakes the field, and a picked suggestion is searched without a lookup. open sets
 * the activity and field that every helper uses, and search types, presses the button and waits
 * until the progress bar is no longer visible.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.adapters.PlacesAutoCompleteAdapter;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.uielements.MyAutoCompleteTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickSearchTest extends AppTest {

	private SearchActivity a;
	private MyAutoCompleteTextView field;

	private void open() {
		a = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		field = (MyAutoCompleteTextView) a.findViewById(R.id.ortedit);
	}

	/** Types the text and presses the search button; waits until the lookup has answered. */
	private void search(String text) {
		field.setText(text);
		a.findViewById(R.id.imgbtn).performClick();
		// The progress bar is visible while the lookup runs, so its leaving marks the answer.
		waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
	}

	private Search startedSearch() {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		return (Search) next.getSerializableExtra("fewo_key_search");
	}

	private static String alertMessage() {
		// The message of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void placeNameSearchesOneMatchChoosesAmongSeveralAndWarnsOnNone() {
		open();
		search("München");
		Region muc = startedSearch().getRegion();
		assertTrue(muc.isCity());
		assertEquals("München", muc.getName());

		// Lowercase input still matches. Two places match, so a chooser opens and nothing is
		// started.
		search("salzburg");
		assertNull(shadowOf(a).getNextStartedActivity());
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView names = (ListView) choose.findViewById(R.id.listView1);
		assertEquals(2, names.getAdapter().getCount());
		shadowOf(names).performItemClick(1); // the region Salzburg comes first, then the city
		idle();
		assertFalse(choose.isShowing());
		assertTrue(startedSearch().getRegion().isCity());

		search("Berlin");
		// No place matches "Berlin", so an alert is shown instead.
		assertEquals("Ort nicht gefunden", alertMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void onlineIdOpensListingOrWarnsWhenUnknown() {
		open();
		// Surrounding spaces are dropped and the letters are upper-cased, so " fw1001 " opens
		// listing FW1001.
		search(" fw1001 ");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExposeActivity.class.getName(), next.getComponent().getClassName());
		Expose e = (Expose) next.getSerializableExtra("quickExpose");
		assertEquals("FW1001", e.getOnlineId());

		search("FW9999");
		assertEquals("Kein Expose gefunden für Online-Id FW9999", alertMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void lookupsWithoutBackendReportNoNetwork() {
		open();
		Settings.baseUrl = "http://127.0.0.1:1/";
		search("München");
		assertEquals(a.getString(R.string.kein_netzwerk), alertMessage());
		// Cleared so the second alert cannot be mistaken for the first.
		ShadowAlertDialog.reset();
		search("FW1001");
		assertEquals(a.getString(R.string.kein_netzwerk), alertMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		// After a failed lookup, the field can take input again.
		assertTrue("field usable again", field.isFocusable());
	}

	@Test
	public void blankInputShakesAndSearchesNothing() {
		open();
		field.setText("   ");
		a.findViewById(R.id.imgbtn).performClick();
		idle();
		// Input of spaces only is cleared, and a shake animation starts instead of a search.
		assertEquals("", field.getText().toString());
		assertEquals("shake started", 1, shadowOf(field).getAnimations().size());
		// The progress bar never appears, no activity starts and no dialog opens.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar1).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void typedTextGetsSuggestionsAndAPickedOneIsSearchedDirectly() {
		open();
		// The field is focused before typing, and the adapter's suggestion count is awaited.
		field.requestFocus();
		field.setText("Salz");
		PlacesAutoCompleteAdapter places = (PlacesAutoCompleteAdapter) field.getAdapter();
		waitFor(() -> places.getCount() == 2);
		assertEquals("Salzburg", places.getItem(0));
		// Robolectric reports the window as GONE, so the drop-down that a device opens on the
		// filter's answer is opened here.
		field.showDropDown();
		idle();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// The region behind row 1 is read before the click, to compare with the search started
		// later.
		Region picked = places.getPlace(1);
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals(picked.getName(), field.getText().toString());
		a.findViewById(R.id.imgbtn).performClick();
		idle();
		// A picked suggestion already names its region, so no lookup or chooser runs and its
		// region id goes straight into the search.
		assertNull("no lookup dialog", ShadowDialog.getLatestDialog());
		assertEquals(picked.getRegionId(), startedSearch().getRegion().getRegionId());
	}
}
