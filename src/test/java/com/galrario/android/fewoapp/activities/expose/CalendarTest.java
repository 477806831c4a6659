/*
 * Checks the calendar screen of a listing. Each test loads a listing through ExposeLoader, starts
 * CalendarActivity with it as the "expose" extra, and reads the drawable resource behind a day
 * cell to tell that day's availability colour. Day cells are found by their content description,
 * which is a German-formatted date relative to today. day() clicks the "Nächster Monat" control
 * until the wanted cell appears, so offsets past the shown month still work. The loaded listing is
 * kept in a field so later assertions can compare the contact or partner target against it.
 * ContactTest also uses the static day and date helpers.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.network.ExposeLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTest extends AppTest {

	/**
	 * Set by open(), so it always holds the listing opened last; in the second test it is FW1005
	 * by the time the partner URL is compared.
	 */
	private Expose expose;

	/** Opened as the listing opens it: the loaded listing under "expose". */
	private CalendarActivity open(String onlineId) {
		expose = new ExposeLoader(RuntimeEnvironment.getApplication(), onlineId).loadInBackground();
		CalendarActivity a = start(CalendarActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("expose", expose));
		// The condition waits until tomorrow's cell has a background, so availability has been
		// painted; without it paint() could still answer "none".
		waitFor(() -> { settle(); return day(a, 1).getBackground() != null; });
		return a;
	}

	/** The calendar cell of today + offset days below root; pages on to the next month when it is not shown. */
	static TextView day(View root, int offset) {
		String name = date(offset);
		ArrayList<View> found = new ArrayList<>();
		// This matches on contentDescription, so the string built by date() must equal the cell's
		// description exactly.
		root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		if (found.isEmpty()) {
			// There is no page limit: each click is followed by a fresh search, and get(0) throws
			// once neither the date nor the control is found.
			root.findViewsWithText(found, "Nächster Monat", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			found.get(0).performClick();
			return day(root, offset);
		}
		return (TextView) found.get(0);
	}

	static String date(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so an offset of 40 lands in a later
		// month.
		c.add(Calendar.DAY_OF_MONTH, offset);
		// The 1$ index feeds the same Calendar to all three fields, giving zero-padded day,
		// zero-padded month and four-digit year joined by dots.
		return String.format(Locale.GERMAN, "%1$td.%1$tm.%1$tY", c);
	}

	private static TextView day(CalendarActivity a, int offset) {
		return day(a.getWindow().getDecorView(), offset);
	}

	private static String paint(CalendarActivity a, int offset) {
		View cell = day(a, offset);
		// The shadow gives the resource id the background was inflated from, and that id is turned
		// into its entry name, such as "green9"; a cell without a background yields "none".
		return cell.getBackground() == null ? "none" : a.getResources().getResourceEntryName(shadowOf(cell.getBackground()).getCreatedFromResId());
	}

	@Test
	public void availabilityPricesAndContact() {
		// FW1001 is booked on days 3-9 from today
		CalendarActivity a = open("FW1001");
		assertEquals("green9", paint(a, 0));
		assertEquals("green9", paint(a, 1));
		// Day 3 starts the booking and day 9 ends it, so those two cells use the transition
		// drawables, while day 5 inside the range is plain red.
		assertEquals("greentored", paint(a, 3));
		assertEquals("red9", paint(a, 5));
		assertEquals("redtogreen", paint(a, 9));
		assertEquals("green9", paint(a, 10));
		// the last day of the twelve months api/days answers
		LocalDate today = LocalDate.now();
		// The first of this month plus 12 months, minus one day, is the last day of the eleventh
		// month after the current one; the cast turns the day count into the offset for day().
		assertEquals("green9", paint(a, (int) today.until(today.withDayOfMonth(1).plusMonths(12).minusDays(1), ChronoUnit.DAYS)));
		String text = texts(a.getWindow().getDecorView());
		// Each string is also the assertion message, so a failure names the missing text; the "\n"
		// in the expected strings must match line breaks in the gathered text.
		for (String t : new String[] { "Anreisetag: beliebig", "Mindestmietdauer: 3 Nächte", "Letzte Aktualisierung des Belegungs-Kalenders",
				"Nebensaison\n07.01. - 31.03.\n85,00 Euro pro Nacht", "Hauptsaison",
				"Endreinigung\n60 € pro Aufenthalt\neinmalig", "Parkplatz in der Tiefgarage auf Anfrage." })
			assertTrue(t, text.contains(t));
		TextView contact = (TextView) a.findViewById(R.id.contact);
		assertEquals("Anbieter kontaktieren", contact.getText());
		contact.performClick();
		// The contact button must start ContactActivity carrying the loaded listing's guid under
		// "guid".
		assertEquals(expose.getGuid(), follow(a, ContactActivity.class).getIntent().getStringExtra("guid"));
	}

	@Test
	public void withoutCalendarAllGreyAndPartnerBooksAtThePartner() {
		CalendarActivity a = open("FW1012");
		// Offset 40 is always beyond the shown month, so day() has to page forward at least once.
		for (int offset : new int[] { 1, 5, 40 })
			assertEquals("gray9", paint(a, offset));
		assertEquals(View.GONE, a.findViewById(R.id.pricesLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.calUpdate).getVisibility());

		CalendarActivity p = open("FW1005");
		// A listing without a minimum stay shows the fallback text instead of a number of nights.
		assertEquals("Mindestmietdauer: keine Angabe", ((TextView) p.findViewById(R.id.mindestmietdauer)).getText().toString());
		TextView contact = (TextView) p.findViewById(R.id.contact);
		assertEquals("Zur Buchung beim Anbieter", contact.getText());
		contact.performClick();
		// For this listing the button does not open the form; it starts ExternActivity with the
		// listing's import-partner URL.
		assertEquals(expose.getImportPartnerUrl(), follow(p, ExternActivity.class).getIntent().getStringExtra("fewo_key_extern_url"));
	}
}
