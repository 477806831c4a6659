/*
 * Drives ContactActivity's enquiry form for the listing FW1001. Validation is checked by pressing
 * the toolbar send action and reading the error text of five fields in a fixed order. A valid
 * enquiry is then sent and compared with the entry recorded in backend.BackendServer.ENQUIRIES.
 * GlobalApp's saved contact links the steps: after a successful send the user can accept an offer
 * to store the contact, and a later form comes filled in from it. A network failure is produced by
 * pointing Settings.baseUrl at port 1 of the local host.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.network.ExposeLoader;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends AppTest {

	private ContactActivity form() {
		// The listing is loaded synchronously only to get its guid, which is the one extra the
		// form is started with.
		String guid = new ExposeLoader(RuntimeEnvironment.getApplication(), "FW1001").loadInBackground().getGuid();
		return start(ContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("guid", guid));
	}

	/** Presses "Senden" in the toolbar; returns the errors shown at name, e-mail, arrival, departure, adults. */
	private static String send(ContactActivity c) {
		// This is the toolbar item; later the test presses the R.id.send button, which is expected
		// to send as well.
		shadowOf(c).clickMenuItem(R.id.action_send);
		idle();
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.name, R.id.email, R.id.starterror, R.id.enderror, R.id.adulterror })
			sb.append(((TextView) c.findViewById(id)).getError()).append('|');
		return sb.toString();
	}

	/**
	 * Opens the number dialog behind button, checks that its range runs from min to 20, sets value
	 * and confirms; adults start at 1 and children at 0.
	 */
	private static void pickPersons(ContactActivity c, int button, int min, int value) {
		c.findViewById(button).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker p = (NumberPicker) d.findViewById(R.id.picker);
		assertEquals(min, p.getMinValue());
		assertEquals(20, p.getMaxValue());
		p.setValue(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The dialog shown once sending has finished. */
	private static AlertDialog answer() {
		// ProgressDialog is excluded so the wait passes over the progress shown while sending and
		// returns only the final answer.
		waitFor(() -> { Dialog d = ShadowDialog.getLatestDialog(); return d != null && d.isShowing() && !(d instanceof ProgressDialog); });
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void checksFieldsInOrderSendsAndOffersToSaveTheContact() {
		// Counts are taken relative to the size at the start, so entries already in the list do
		// not affect the result.
		int before = backend.BackendServer.ENQUIRIES.size();
		ContactActivity c = form();
		assertEquals("Bitte Name eingeben|null|null|null|null|", send(c));
		((EditText) c.findViewById(R.id.name)).setText("Meier");
		assertEquals("null|Bitte E-Mail-Adresse eingeben|null|null|null|", send(c));
		((EditText) c.findViewById(R.id.email)).setText("meier@");
		// A value with no domain after "@" fails the format check, which comes before any date
		// check.
		assertEquals("null|Keine gültige Email-Adresse|null|null|null|", send(c));
		((EditText) c.findViewById(R.id.email)).setText("meier@example.org");
		assertEquals("null|null|Bitte Anreisedatum angeben|null|null|", send(c));

		c.findViewById(R.id.startDate).performClick();
		idle();
		Dialog cal = ShadowDialog.getLatestDialog();
		// Picking only the arrival, five days from now, must close the dialog.
		CalendarTest.day(cal.getWindow().getDecorView(), 5).performClick();
		idle();
		assertFalse(cal.isShowing());
		String form = texts(c.findViewById(R.id.scrollView));
		// The form is expected to fill in a departure seven days after the picked arrival, which
		// is offset 12.
		assertTrue(form, form.contains(CalendarTest.date(5)) && form.contains(CalendarTest.date(12)));
		assertEquals("null|null|null|null|Bitte Anzahl der Personen angeben|", send(c));
		pickPersons(c, R.id.adults, 1, 2);
		pickPersons(c, R.id.kids, 0, 1);

		c.findViewById(R.id.send).performClick();
		AlertDialog thanks = answer();
		assertEquals(c.getString(R.string.daten_uebernehmen), message(thanks));
		assertEquals(before + 1, backend.BackendServer.ENQUIRIES.size());
		Map<String, String> got = backend.BackendServer.ENQUIRIES.get(before);
		// The recorded persons value is adults plus children, 2 + 1 = 3, matching the two picks
		// above.
		assertEquals("FW1001|Meier|meier@example.org|" + CalendarTest.date(5) + "|" + CalendarTest.date(12) + "|2|1|3",
				String.join("|", got.get("onlineId"), got.get("lastName"), got.get("email"), got.get("arrival"), got.get("departure"),
						got.get("adults"), got.get("children"), got.get("persons")));
		// Confirming the prompt saves the contact into GlobalApp.savedContact, and the activity
		// then finishes.
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Meier", GlobalApp.savedContact.getLastName());
		assertTrue(c.isFinishing());

		// the next form comes filled in; sending the same data again only thanks
		ContactActivity next = form();
		form = texts(next.findViewById(R.id.scrollView));
		assertTrue(form, form.contains("Meier\nmeier@example.org") && form.contains(CalendarTest.date(5)) && form.contains("Erwachsene *\n2"));
		next.findViewById(R.id.send).performClick();
		// Because the data is already saved, the answer is the plain anfrage_gesendet message, but
		// the enquiry is still recorded.
		assertEquals(c.getString(R.string.anfrage_gesendet), message(answer()));
		assertEquals(before + 2, backend.BackendServer.ENQUIRIES.size());
	}

	@Test
	public void sendingWithoutNetworkSaysSo() {
		Contact saved = new Contact();
		saved.setLastName("Meier");
		saved.setEmail("meier@example.org");
		saved.setArrivalDate(CalendarTest.date(5));
		saved.setDepartureDate(CalendarTest.date(12));
		saved.setAdults(2);
		// The saved contact fills in every required field, so validation passes and the only
		// failure can come from the network.
		GlobalApp.saveContact(saved);
		int before = backend.BackendServer.ENQUIRIES.size();
		ContactActivity c = form();
		// This is changed only after form() has run, so the guid was still loaded through the
		// working backend.
		Settings.baseUrl = "http://127.0.0.1:1/";
		assertEquals("null|null|null|null|null|", send(c));
		AlertDialog alert = answer();
		assertEquals(c.getString(R.string.kein_netzwerk), message(alert));
		assertEquals(before, backend.BackendServer.ENQUIRIES.size());
		// On failure nothing is recorded and the form stays open for another try.
		assertFalse(c.isFinishing());
	}
}
