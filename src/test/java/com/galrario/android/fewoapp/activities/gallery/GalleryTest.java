/*
 * Opens listing FW1007 directly and taps tiles in its image strip to start GalleryActivity; the
 * pager and its indicator must open at the tapped index. Tile 1 must show a "Pool" toast. Tile 3
 * must show a certificate page with the PDF layout instead of the photo view, and its button
 * starts a chooser for an ACTION_VIEW intent whose data ends with the encoded certificate URL. A
 * listing with no images or certificates must give an empty pager adapter.
 */
package com.galrario.android.fewoapp.activities.gallery;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.network.ExposeLoader;
import com.galrario.android.fewoapp.uielements.ViewPagerIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

	private GalleryActivity tap(ExposeActivity listing, int tile) {
		ViewGroup strip = (ViewGroup) listing.findViewById(R.id.scrollLayout);
		// The tile index is the gallery position to open, so tile 1 must show page 1.
		strip.getChildAt(tile).performClick();
		GalleryActivity g = follow(listing, GalleryActivity.class);
		settle();
		return g;
	}

	@Test
	public void opensAtTheTappedImageAndShowsTheCertificatePdf() {
		// FW1007: three images, then a PDF certificate
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExposeActivity.class)
				.putExtra("quickExpose", new ExposeLoader(RuntimeEnvironment.getApplication(), "FW1007").loadInBackground());
		ExposeActivity listing = start(ExposeActivity.class, i);
		settle();

		GalleryActivity g = tap(listing, 1);
		assertEquals(1, ((ViewPager) g.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, ((ViewPagerIndicator) g.findViewById(R.id.viewpageindicator)).getCurrentPosition());
		assertEquals("Pool", ShadowToast.getTextOfLatestToast());

		GalleryActivity pdf = tap(listing, 3);
		assertEquals(3, ((ViewPager) pdf.findViewById(R.id.pager)).getCurrentItem());
		// "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives
		// its pages, so this finds the fragment for position 3.
		View page = pdf.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.pdfLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.myphotoview).getVisibility());
		assertTrue(texts(page).contains("Sterne-Zertifikat (PDF)"));
		page.findViewById(R.id.loadpdf).performClick();
		Intent chooser = shadowOf(pdf).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Uri.encode escapes the certificate URL so it can sit as a query value; the check
		// compares that encoded form.
		assertTrue(view.getDataString(), view.getDataString().endsWith("?url=" + Uri.encode(Settings.baseUrl + "img/zertifikat.pdf")));

		// FW1012 has neither images nor certificates: the gallery opens empty
		Intent none = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("expose", new ExposeLoader(RuntimeEnvironment.getApplication(), "FW1012").loadInBackground());
		GalleryActivity empty = start(GalleryActivity.class, none);
		assertEquals(0, ((ViewPager) empty.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
