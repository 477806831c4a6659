/*
 * Robolectric tests for the detail search screen, reached the way the app reaches it: a quick
 * search fills a result list, and that list's edit menu opens the detail search. The tests work
 * its place buttons, pickers, calendar and feature list, then check the Search it returns and,
 * where the result is handed back, that the result list reloads with it. The helpers form a chain:
 * results waits for a loaded grid, edit opens the detail search, and ready waits until the place
 * lists and the match count have arrived. The editRequest field links edit to the later steps that
 * hand a result back or rebuild the activity.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.classes.Store;
import com.galrario.android.fewoapp.model.Search;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Detail search, started from a result list as the app starts it. */
public class DetailSearchTest extends AppTest {

	/** Quick search for a place with one match, up to the loaded result list. */
	private ResultActivity results(String place) {
		// An explicit intent for SearchActivity, the same form the quick search tests use.
		SearchActivity s = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		((EditText) s.findViewById(R.id.ortedit)).setText(place);
		// The button starts the lookup, whose answer arrives later, so the next line waits until a
		// started activity has been recorded.
		s.findViewById(R.id.imgbtn).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		// follow brings up the recorded ResultActivity, and loaded then waits for its listings.
		return loaded(follow(s, ResultActivity.class));
	}

	static ResultActivity loaded(ResultActivity r) {
		// The adapter stays null until the first answer arrives, so the null check has to run
		// before getCount; an empty result list would never satisfy this wait.
		waitFor(() -> grid(r).getAdapter() != null && grid(r).getAdapter().getCount() > 0);
		return r;
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridView1);
	}

	/**
	 * The request recorded by the latest edit call, overwritten each time. The first test passes
	 * it back to the result list, and the restore test rebuilds the detail search from its intent.
	 */
	private ShadowActivity.IntentForResult editRequest;

	/** The result list's edit menu and the detail search it starts. */
	private DetailSearchActivity edit(ResultActivity r) {
		// The menu only records a start for result, so the test starts the detail search itself
		// from that recorded intent.
		shadowOf(r).clickMenuItem(R.id.action_editsearch);
		editRequest = shadowOf(r).getNextStartedActivityForResult();
		return start(DetailSearchActivity.class, editRequest.intent);
	}

	/** Waits until the place lists are loaded down to the given button and the count is shown. */
	static void ready(View d, int lastPlaceButton, int count) {
		// Both conditions are needed: the last place button only becomes clickable once its list
		// has loaded, and the count appears in the button text only once it has been fetched. The
		// text must match exactly, such as "Suchen (2)".
		waitFor(() -> d.findViewById(lastPlaceButton).isClickable()
				&& ((Button) d.findViewById(R.id.search)).getText().toString().equals("Suchen (" + count + ")"));
	}

	static Button button(DetailSearchActivity d) {
		return (Button) d.findViewById(R.id.search);
	}

	/** The right text of a spinner button as it draws it. */
	static String right(Activity a, int id) {
		Spinner v = (Spinner) a.findViewById(id);
		// The first row is drawn as the spinner shows it, and its texts are split at line breaks.
		// For a drawn "A\nB" this returns "B", and a row with a single line gives "".
		String[] t = texts(v.getAdapter().getView(0, null, v)).split("\n");
		return t.length > 1 ? t[1] : "";
	}

	static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails the test at once if the newest dialog has already closed.
		assertTrue(d.isShowing());
		return d;
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work the click queued run before the caller asserts anything.
		idle();
	}

	/** Names in the list of the dialog that is showing. */
	static String rows(AlertDialog d) {
		ListAdapter a = d.getListView().getAdapter();
		StringBuilder sb = new StringBuilder();
		// Each row is drawn fresh from the adapter, so no list layout is needed.
		for (int i = 0; i < a.getCount(); i++) sb.append(texts(a.getView(i, null, d.getListView())));
		// The line breaks between row texts become bars, so three rows read as
		// "Deutschland|Österreich|Italien".
		return sb.toString().trim().replace('\n', '|');
	}

	/** The view below v whose content description is desc, or null. */
	private static View described(View v, String desc) {
		// A view without a description turns into the text "null" here, so it never matches a date
		// or a paging label.
		if (desc.contentEquals(String.valueOf(v.getContentDescription()))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth first, so the first match in child order wins.
				View f = described(((ViewGroup) v).getChildAt(i), desc);
				if (f != null) return f;
			}
		return null;
	}

	/** Opens the calendar of a date button. */
	private static View calendar(DetailSearchActivity d, int button) {
		d.findViewById(button).performClick();
		idle();
		// The calendar is a dialog fragment registered under the tag "TAG", and its root view is
		// what tap searches.
		return ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("TAG")).getView();
	}

	/** Taps the day (null: the "keine Einschränkung" button), paging months forward, then back, as a user would. */
	private static void tap(View cal, Calendar day) {
		if (day == null) {
			// Clicks every touchable button with that text, not only the first.
			for (View b : cal.getTouchables())
				if (b instanceof Button && ((Button) b).getText().toString().equals("keine Einschränkung")) b.performClick();
		} else {
			// Built as a two-digit day, a two-digit month and a four-digit year, separated by
			// dots, which is how the calendar describes its day cells.
			String desc = String.format("%1$td.%1$tm.%1$tY", day);
			// Up to nine pages: the first three go forward, and the next six go back. Three
			// forward and six back end three months before the starting month, so days within
			// three months either way are reached.
			for (int i = 0; described(cal, desc) == null && i < 9; i++)
				described(cal, i < 3 ? "Nächster Monat" : "Vorheriger Monat").performClick();
			// When the day never appeared, described returns null here and the test stops.
			described(cal, desc).performClick();
		}
		idle();
	}

	private static String date(Calendar c) {
		// Uses the same pattern as the day descriptions, so it can be compared with what a date
		// button shows.
		return String.format("%1$td.%1$tm.%1$tY", c);
	}

	private static Calendar inDays(int n) {
		// Depends on the current clock, so the asserted dates move with the day the tests run. A
		// negative n gives a day in the past.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	private static void pickRange(Activity a, int button, int min, int max) {
		// Opens a range dialog, sets its min and max pickers by position, and confirms it.
		a.findViewById(button).performClick();
		AlertDialog b = dialog();
		((NumberPicker) b.findViewById(R.id.min)).setValue(min);
		((NumberPicker) b.findViewById(R.id.max)).setValue(max);
		ok(b);
	}

	@Test
	public void detailSearchFromResultListReturnsFilteredSearch() {
		// "Bayern" matches one place, and its search finds two listings, the count that ready
		// waits for below.
		ResultActivity r = results("Bayern");
		DetailSearchActivity d = edit(r);
		assertEquals(DetailSearchActivity.class.getName(), editRequest.intent.getComponent().getClassName());
		ready(d.findViewById(R.id.detailContainer), R.id.cityButton, 2);
		// The country and region come preset from the quick search.
		assertEquals("Deutschland|Bayern", right(d, R.id.countryButton) + "|" + right(d, R.id.regionButton));

		d.findViewById(R.id.countryButton).performClick();
		assertEquals("Deutschland|Österreich|Italien", rows(dialog()));
		// Item 1 is Österreich. Changing the country clears the region, and that happens only
		// after the new region list loads, hence the wait.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "keine Einschränkung".equals(right(d, R.id.regionButton)));
		d.findViewById(R.id.regionButton).performClick();
		assertEquals("keine Einschränkung|Tirol|Salzburg", rows(dialog()));
		// Item 1 is Tirol. Choosing it clears the city the same way.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "keine Einschränkung".equals(right(d, R.id.cityButton)));
		assertEquals("Tirol", right(d, R.id.regionButton));

		d.findViewById(R.id.personsButton).performClick();
		AlertDialog p = dialog();
		((NumberPicker) p.findViewById(R.id.picker)).setValue(4);
		ok(p);
		Calendar arrival = inDays(22);
		tap(calendar(d, R.id.startDate), arrival);
		// The minimum is given above the maximum, and it is shown below as "2 - 5", so the screen
		// orders the pair.
		pickRange(d, R.id.sleepingRooms, 5, 2);
		// These are picker positions. The text they produce is asserted further down.
		pickRange(d, R.id.price, 5, 15);
		d.findViewById(R.id.housetype).performClick();
		// Item 2 of the house types, shown below as "Ferienwohnungen".
		shadowOf(dialog()).clickOnItem(2);
		idle();
		d.findViewById(R.id.merkmale).performClick();
		// The feature list is started for a result. The test starts it itself, toggles child 5 of
		// group 3, confirms, and hands the result back with receiveResult.
		ShadowActivity.IntentForResult mm = shadowOf(d).getNextStartedActivityForResult();
		MerkmaleActivity m = start(MerkmaleActivity.class, mm.intent);
		ExpandableListView elv = (ExpandableListView) m.findViewById(R.id.listView);
		elv.expandGroup(3);
		frames(m);
		shadowOf((ListView) elv).performItemClick(elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 5)));
		m.findViewById(R.id.ok).performClick();
		shadowOf(d).receiveResult(mm.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		idle();

		assertEquals("4", right(d, R.id.personsButton));
		assertEquals(date(arrival), right(d, R.id.startDate));
		// No departure was picked: it follows the arrival by seven days, so 22 becomes 29.
		assertEquals(date(inDays(29)), right(d, R.id.endDate));
		assertEquals("2 - 5", right(d, R.id.sleepingRooms));
		assertEquals("50€ - 300€", right(d, R.id.price));
		assertEquals("Ferienwohnungen", right(d, R.id.housetype));
		assertEquals("1 Merkmale", right(d, R.id.merkmale));
		// All filters together leave one listing.
		waitFor(() -> button(d).getText().toString().equals("Suchen (1)"));

		button(d).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		Search s = (Search) shadowOf(d).getResultIntent().getSerializableExtra("fewo_key_new_search");
		assertEquals("Tirol", s.getRegion().getName());
		assertEquals(300, s.getMaxPricePerNight());
		// Handing the intent back to the result list reloads its grid, which must end with the
		// single Innsbruck listing.
		shadowOf(r).receiveResult(editRequest.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		waitFor(() -> grid(r).getAdapter().getCount() == 1 && texts(grid(r)).contains("Altstadtapartment Innsbruck"));
	}

	@Test
	public void citySearchReselectsCountryRegionAndCityAndClearingWidens() {
		// "München" is matched as a city, so all three place buttons come preset.
		DetailSearchActivity d = edit(results("München"));
		ready(d.findViewById(R.id.detailContainer), R.id.cityButton, 1);
		assertEquals("Deutschland|Bayern|München", right(d, R.id.countryButton) + "|" + right(d, R.id.regionButton) + "|" + right(d, R.id.cityButton));
		d.findViewById(R.id.cityButton).performClick();
		assertEquals("keine Einschränkung|München|Garmisch-Partenkirchen", rows(dialog()));
		// Item 0 is "keine Einschränkung". Clearing the city widens the count from 1 to 2.
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> button(d).getText().toString().equals("Suchen (2)"));
		assertEquals("keine Einschränkung", right(d, R.id.cityButton));
		d.findViewById(R.id.regionButton).performClick();
		shadowOf(dialog()).clickOnItem(0);
		// Clearing the region as well widens the count to 5 and disables the city button.
		waitFor(() -> button(d).getText().toString().equals("Suchen (5)"));
		assertFalse(d.findViewById(R.id.cityButton).isClickable());
		button(d).performClick();
		// With no region chosen, the returned search carries the country's id, "DE".
		assertEquals("DE", ((Search) shadowOf(d).getResultIntent().getSerializableExtra("fewo_key_new_search")).getRegion().getRegionId());
	}

	@Test
	public void restoredAfterTheProcessDiedStartsAgainFromTheSearch() {
		DetailSearchActivity d = edit(results("München"));
		ready(d.findViewById(R.id.detailContainer), R.id.cityButton, 1);
		Bundle state = new Bundle();
		// The newest controller belongs to the detail search. Its state is saved to the bundle,
		// and it is then torn down.
		controllers.get(controllers.size() - 1).saveInstanceState(state).pause().stop().destroy();
		// a new process: the static Store is empty again
		Store.detailSearch = Store.searchForMatching = null;
		Store.countries = Store.regions = Store.cities = null;
		Store.selectedCountry = Store.selectedRegion = Store.selectedCity = null;
		// The same intent plus the saved bundle, as the system hands them to a recreated activity.
		ActivityController<DetailSearchActivity> c = Robolectric.buildActivity(DetailSearchActivity.class, editRequest.intent);
		controllers.add(c);
		DetailSearchActivity again = c.setup(state).get();
		ready(again.findViewById(R.id.detailContainer), R.id.cityButton, 1);
		// The preset places must come back from the intent and the bundle alone, since the Store
		// fields are now null.
		assertEquals("Deutschland|Bayern|München", right(again, R.id.countryButton) + "|" + right(again, R.id.regionButton) + "|" + right(again, R.id.cityButton));
	}

	@Test
	public void calendarKeepsDepartureAfterArrivalAndClearsDates() {
		DetailSearchActivity d = edit(results("Bayern"));
		ready(d.findViewById(R.id.detailContainer), R.id.cityButton, 2);
		// Picking an arrival 22 days ahead sets the departure to 29 days ahead.
		tap(calendar(d, R.id.startDate), inDays(22));
		assertEquals(date(inDays(29)), right(d, R.id.endDate));
		// The same calendar view is tapped three times, so the calendar stays open after a
		// rejected day.
		View cal = calendar(d, R.id.endDate);
		// A departure one day before the arrival is rejected.
		tap(cal, inDays(21));
		assertEquals("day before arrival is not taken", date(inDays(29)), right(d, R.id.endDate));
		tap(cal, inDays(31));
		assertEquals(date(inDays(22)) + "|" + date(inDays(31)), right(d, R.id.startDate) + "|" + right(d, R.id.endDate));
		// Passing null taps the clear button.
		tap(calendar(d, R.id.startDate), null);
		assertEquals("keine Einschränkung", right(d, R.id.startDate));
		cal = calendar(d, R.id.startDate);
		// Yesterday is rejected, so the start stays cleared.
		tap(cal, inDays(-1));
		assertEquals("past day is not taken", "keine Einschränkung", right(d, R.id.startDate));
		// With no dates left, the count goes back to the two listings found for Bayern.
		waitFor(() -> button(d).getText().toString().equals("Suchen (2)"));
	}

	@Test
	public void countriesFailingFourTimesAlertAndRetryRecovers() {
		ResultActivity r = results("Bayern");
		String url = Settings.baseUrl;
		// A closed local port makes the place list loads fail. The old base URL is kept so the
		// retry can reach the backend again.
		Settings.baseUrl = "http://127.0.0.1:1/";
		DetailSearchActivity d = edit(r);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Keine Netzwerkverbindung. Nochmal versuchen?", shadowOf(dialog()).getMessage().toString());
		// Without place lists, the button shows no count and the country button stays disabled.
		assertEquals("Suchen", button(d).getText().toString());
		assertFalse(d.findViewById(R.id.countryButton).isClickable());
		Settings.baseUrl = url;
		// The positive button of the alert retries, and the next line proves that the retry loads
		// everything.
		ok(dialog());
		ready(d.findViewById(R.id.detailContainer), R.id.cityButton, 2);
		assertEquals("Bayern", right(d, R.id.regionButton));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onXlargeDetailSearchAndMerkmaleAreDialogsAnsweringTheirTargets() {
		ResultActivity r = results("Bayern");
		shadowOf(r).clickMenuItem(R.id.action_editsearch);
		idle();
		// With the xlarge qualifier, the edit menu shows the detail search as a dialog fragment
		// tagged "detaildialog" inside the result list, and no activity is started.
		View f = r.getSupportFragmentManager().findFragmentByTag("detaildialog").getView();
		Button search = (Button) f.findViewById(R.id.search);
		ready(f, R.id.cityButton, 2);
		f.findViewById(R.id.merkmale).performClick();
		idle();
		// The feature list is a dialog fragment too, and its AlertDialog holds the list.
		AlertDialog md = (AlertDialog) ((DialogFragment) r.getSupportFragmentManager().findFragmentByTag("merkmaledialog")).getDialog();
		ExpandableListView elv = (ExpandableListView) md.findViewById(R.id.listView);
		elv.expandGroup(3);
		frames(r);
		shadowOf((ListView) elv).performItemClick(elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 5)));
		ok(md);
		waitFor(() -> search.getText().toString().equals("Suchen (1)"));
		search.performClick();
		// The dialog updates the result list directly, without receiveResult. The region stays
		// Bayern, so the one remaining listing is the Zugspitze chalet.
		waitFor(() -> grid(r).getAdapter().getCount() == 1 && texts(grid(r)).contains("Chalet mit Zugspitzblick"));
	}
}
