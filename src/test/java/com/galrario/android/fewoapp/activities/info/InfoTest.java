/*
 * Checks InfoActivity's buttons. The history button and both terms entries must each start
 * MetaActivity with the right metaMode, load the matching raw HTML resource and show the right
 * title. The contact button must send a mail chooser. The rate button must open the store app when
 * one handles "market" links and otherwise the store's web page. pageOpens reads the next activity
 * started on the application and starts it itself; handles() registers an activity with an
 * ACTION_VIEW filter for one scheme.
 */
package com.galrario.android.fewoapp.activities.info;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the page the last click asked for and checks its file and title. */
	private void pageOpens(int mode, String file, String title) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MetaActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing metaMode extra fail the check.
		assertEquals(mode, next.getIntExtra("metaMode", -1));
		MetaActivity m = start(MetaActivity.class, next);
		assertEquals("file:///android_res/raw/" + file + ".html", shadowOf((WebView) m.findViewById(R.id.webView1)).getLastLoadedUrl());
		// getIdentifier returns 0 when no such resource exists, so this makes sure the loaded file
		// is really packaged as a raw resource.
		assertNotEquals(file, 0, app.getResources().getIdentifier(file, "raw", app.getPackageName()));
		assertEquals(title, m.getSupportActionBar().getTitle().toString().trim());
	}

	@Test
	public void buttonsOpenPagesMailAndStore() {
		InfoActivity a = start(InfoActivity.class, new Intent(app, InfoActivity.class));
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

		a.findViewById(R.id.history).performClick();
		pageOpens(MetaActivity.VERSIONS, "history_neu", "Versionsverlauf");
		String[] agb = { "agb_einzel_neu", "agb_vertrag_neu" };
		String[] agbTitle = { "AGB für Einzelbucher", "AGB für gewerbliche Vertragskunden" };
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.agb).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Item 0 opens the single-booker terms and item 1 the contract terms; the agb and
			// agbTitle arrays follow the same order.
			shadowOf(d).clickOnItem(i);
			pageOpens(i == 0 ? MetaActivity.AGB_SINGLE : MetaActivity.AGB_CONTRACT, agb[i], agbTitle[i]);
		}

		a.findViewById(R.id.contact).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@holiday-app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// only a browser: the store's web page
		shadowOf(app).checkActivities(true);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		handles(pm, "com.example.browser", "http");
		a.findViewById(R.id.rate).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
		// with a store app: the store
		handles(pm, "com.example.store", "market");
		a.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static void handles(ShadowPackageManager pm, String pkg, String scheme) {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		// CATEGORY_DEFAULT is needed for an implicit startActivity intent to resolve to this
		// filter.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme(scheme);
		pm.addIntentFilterForActivity(c, f);
	}
}
