/*
 * Robolectric tests for the feature picker, reached from a ski idea search through its result list
 * and the detail search. The first open builds that chain and keeps the detail screen, and later
 * opens reuse it. Each open starts a new feature picker from the request the merkmale button
 * records. back hands the picker's result to the kept detail screen, and row draws a child view
 * fresh to read its name and check mark.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Merkmale, opened from the detail search of a ski idea search. */
public class MerkmaleTest extends AppTest {

	/**
	 * Built once by the first open and kept for later opens in the same test.
	 */
	private DetailSearchActivity detail;
	/**
	 * The request of the latest open, which back uses to route the result.
	 */
	private ShadowActivity.IntentForResult request;

	private MerkmaleActivity open() {
		if (detail == null) {
			IdeenActivity i = start(IdeenActivity.class, new Intent(RuntimeEnvironment.getApplication(), IdeenActivity.class));
			i.findViewById(R.id.ski).performClick();
			ResultActivity r = follow(i, ResultActivity.class);
			shadowOf(r).clickMenuItem(R.id.action_editsearch);
			detail = start(DetailSearchActivity.class, shadowOf(r).getNextStartedActivityForResult().intent);
			// Waits for the country button and a count of 4 before the merkmale button is used.
			DetailSearchTest.ready(detail.findViewById(R.id.detailContainer), R.id.countryButton, 4);
		}
		detail.findViewById(R.id.merkmale).performClick();
		request = shadowOf(detail).getNextStartedActivityForResult();
		MerkmaleActivity m = start(MerkmaleActivity.class, request.intent);
		frames(m);
		return m;
	}

	private Button search() {
		return (Button) detail.findViewById(R.id.search);
	}

	private static ExpandableListView list(Activity m) {
		return (ExpandableListView) m.findViewById(R.id.listView);
	}

	/** Taps a feature as the user does (its group expanded first). */
	private static void tap(Activity m, int group, int child) {
		ExpandableListView elv = list(m);
		elv.expandGroup(group);
		frames(m);
		// A flat list position depends on which groups are expanded, so the group is expanded and
		// laid out first.
		shadowOf((ListView) elv).performItemClick(elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	/** The row of a feature as drawn: its name and whether it is checked. */
	private static String row(Activity m, int group, int child) {
		// A null convertView makes the adapter build a new row, so its check mark shows the
		// current selection.
		CheckedTextView v = (CheckedTextView) list(m).getExpandableListAdapter().getChildView(group, child, false, null, list(m));
		return v.getText() + (v.isChecked() ? " ✓" : "");
	}

	private void back(MerkmaleActivity m) {
		// Robolectric does not deliver results between activities by itself, so the picker's code
		// and intent are handed to the detail screen here.
		shadowOf(detail).receiveResult(request.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		idle();
	}

	@Test
	public void featuresToggleAndOkReturnsThem() {
		MerkmaleActivity m = open();
		assertEquals(5, list(m).getExpandableListAdapter().getGroupCount());
		assertEquals("Ausstattung innen", ((TextView) list(m).getExpandableListAdapter().getGroupView(1, false, null, list(m))).getText().toString());
		tap(m, 1, 5);
		tap(m, 1, 6);
		// Sauna is tapped twice, so it ends unchecked, while Kamin stays checked.
		tap(m, 1, 6);
		assertEquals("Kamin ✓|Sauna", row(m, 1, 5) + "|" + row(m, 1, 6));
		m.findViewById(R.id.ok).performClick();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// The list holds the picked feature 54 and the idea's feature 16.
		assertEquals(Arrays.asList(54, 16), shadowOf(m).getResultIntent().getIntegerArrayListExtra("fewo_key_merkmale"));
		back(m);
		assertEquals("2 Merkmale", DetailSearchTest.right(detail, R.id.merkmale));
		waitFor(() -> search().getText().toString().equals("Suchen (2)"));
		search().performClick();
		Search s = (Search) shadowOf(detail).getResultIntent().getSerializableExtra("fewo_key_new_search");
		assertEquals(Arrays.asList(54, 16), s.getMerkmalIds());
	}

	@Test
	public void ideaFeatureStaysThroughTapAndAlleAbwaehlenAndHomeReturnsNothing() {
		MerkmaleActivity m = open();
		assertEquals(16, request.intent.getIntExtra("ideeId", 0));
		// The idea's feature comes preset, and tapping it does not uncheck it.
		assertEquals("Ski ✓", row(m, 3, 5));
		tap(m, 3, 5);
		tap(m, 0, 0);
		assertEquals("Ski ✓|am Meer / See ✓", row(m, 3, 5) + "|" + row(m, 0, 0));
		// The remove filters menu unchecks every feature except the idea's.
		shadowOf(m).clickMenuItem(R.id.action_removefilters);
		assertEquals("Ski ✓|am Meer / See", row(m, 3, 5) + "|" + row(m, 0, 0));
		tap(m, 4, 1);
		// Home cancels the picker, so the extra tap on group 4 is dropped and the detail screen
		// still counts one feature.
		shadowOf(m).clickMenuItem(android.R.id.home);
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
		back(m);
		assertEquals("1 Merkmale", DetailSearchTest.right(detail, R.id.merkmale));

		// Reuses the kept detail screen and starts a new picker.
		m = open();
		tap(m, 0, 0);
		shadowOf(m).clickMenuItem(R.id.action_removefilters);
		m.findViewById(R.id.ok).performClick();
		// After removing the filters, only the idea's feature comes back.
		assertEquals(Arrays.asList(16), shadowOf(m).getResultIntent().getIntegerArrayListExtra("fewo_key_merkmale"));
	}
}
