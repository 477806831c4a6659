/*
 * Shows a listing's availability calendar, seasonal prices, additional services and a contact
 * button, all driven by the Expose passed in the starting intent under "expose". onCreate fills
 * the text views from that Expose, attaches a CaldroidFragment and starts a loader. When the
 * loader delivers an AllDays result, DaysCallback hands it to paintCalendar, which sets a
 * background for each date from today onward. The contact button either opens ExternActivity with
 * the import partner's URL or opens the contact screen, as ContactActivity on most devices and as
 * a ContactFragment dialog on xl devices.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.AdditionalService;
import com.galrario.android.fewoapp.model.AllDays;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.SeasonInterval;
import com.galrario.android.fewoapp.model.SeasonalPrice;
import com.galrario.android.fewoapp.network.DaysLoader;
import com.roomorama.caldroid.CaldroidFragment;

import org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CalendarActivity extends BaseActivity {
	CaldroidFragment caldroidFragment;
	DaysCallback daysCallback;
	AllDays alldays;
	LinearLayout additionLayout;
	LinearLayout additionDescLayout;
	LoaderManager lm;
	Expose expose;
	Activity act;
	LinearLayout pricesLayout;
	TextView anreiseTag;
	TextView mindestMietDauer;
	TextView calUpdate;
	Button contact;
	/**
	 * Filled by drawSeasonPrices, with one SeasonInterval per seasonal price, each holding that
	 * price and its inflated row view.
	 */
	HashSet<SeasonInterval> intervals = new HashSet<SeasonInterval>();

	@Override
	protected void onResume() {
		super.onResume();
		Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.preiseubelegung);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is saved under the same key that onCreate restores from, so the calendar keeps
		// its settings when the activity is recreated.
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_n);
		setupDrawer();
		setupToolbar(true);
		act = this;
		// The starting intent must carry a Serializable Expose under this key, because every later
		// step dereferences it.
		expose = (Expose) this.getIntent().getSerializableExtra("expose");
		getSupportActionBar().setSubtitle(expose.getTitle());
		
		contact = (Button) findViewById(R.id.contact);
		if (expose.getIsImportPartner()) {
			contact.setText("Zur Buchung beim Anbieter");
		} else {
			contact.setText("Anbieter kontaktieren");
		}
		
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expose.getIsImportPartner()) {
					startBrowser(expose.getImportPartnerUrl());
				} else {
					showContact(expose.getGuid());
				}
			}
		});
		
		calUpdate = (TextView) findViewById(R.id.calUpdate);
		if (expose.getLastChangeAllocationCalendar() != null) {
			calUpdate.setVisibility(View.VISIBLE);
			calUpdate.setText("Letzte Aktualisierung des Belegungs-Kalenders: " + Tools.shortFormater.format(expose.getLastChangeAllocationCalendar()));
		}
		
		anreiseTag = (TextView) findViewById(R.id.anreisetag);
		anreiseTag.setText("Anreisetag: " + FewoTools.getAnreiseText(expose.getArrivalDay()));
		
		mindestMietDauer = (TextView) findViewById(R.id.mindestmietdauer);
		// A minimum of zero is shown as "no information" rather than as "0" plus a unit.
		if (expose.getRentTimeMin() == 0) {
			mindestMietDauer.setText("Mindestmietdauer: keine Angabe");
		} else {
			mindestMietDauer.setText("Mindestmietdauer: " + expose.getRentTimeMin() + " " + expose.getRentTimeUnit());
		}
		
		pricesLayout = (LinearLayout) findViewById(R.id.pricesLayout);
		additionLayout = (LinearLayout) findViewById(R.id.additionsLayout);
		additionDescLayout = (LinearLayout)findViewById(R.id.additionsDescLayout);
		caldroidFragment = new CaldroidFragment();

		showCalLoading();
		
		// On recreation the saved caldroid state is restored; otherwise fresh arguments set a
		// Monday week start, a fixed six week rows per month, and swiping between months.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
					CaldroidFragment.MONDAY);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			caldroidFragment.setArguments(args);
		}
		
		caldroidFragment.setWithLegende(true);
		// replace rather than add, so that on recreation the new fragment takes the place of
		// whatever fragment the container already holds.
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendarFrame, caldroidFragment);
		t.commit();

		// The calendar is sized explicitly only in layouts that contain the needResizeIndicator
		// view.
		if (findViewById(R.id.needResizeIndicator) != null) {
			setCalendarSize();
		}

		daysCallback = new DaysCallback();
		lm = getSupportLoaderManager();
		// The day data arrives later in DaysCallback.onLoadFinished, which sets alldays before
		// painting.
		lm.initLoader(Tools.giveId(), null, daysCallback);
		
		drawSeasonPrices();
		populateAdditions();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
	        break;
	    }
		return true;
	}	

	private void showCalLoading() {
	}

	/**
	 * Adds one row per additional service and shows the services container only once a row has
	 * been added. The free-text description is shown only if it is non-blank after
	 * Tools.filterText.
	 */
	private void populateAdditions() {
		for (AdditionalService adserv : expose.getAdditionalServices()) {
			View v = getLayoutInflater().inflate(R.layout.additions,null);
			
			TextView t1 = (TextView)v.findViewById(R.id.addesc);
			TextView t2 = (TextView)v.findViewById(R.id.addprice);
			TextView t3 = (TextView)v.findViewById(R.id.addpayment);
			
			t1.setText(adserv.getDescription());
			t2.setText(adserv.getPriceText()+ " " + adserv.getPaymentInterval());
			t3.setText(adserv.getPriceTimeCharging());

			additionLayout.addView(v);
			additionLayout.setVisibility(View.VISIBLE);
		}
		
		String add = expose.getAdditionalOffersDescription().toString();
		add = Tools.filterText(add);
		if (!add.trim().equals("")) {
			TextView tv = new TextView(getApplicationContext());
			tv.setTextAppearance(getApplicationContext(), R.style.SmallText);
			tv.setText(add);
			additionDescLayout.addView(tv);
			additionDescLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the prices section when there are no seasonal prices; otherwise it adds one row per
	 * price and records it in intervals.
	 */
	private void drawSeasonPrices() {
		if (expose.getSeasonalPrices().isEmpty()) {
			pricesLayout.setVisibility(View.GONE);
		} else {
			for(SeasonalPrice sp : expose.getSeasonalPrices()) {
				View v = getLayoutInflater().inflate(R.layout.season_price,null);
				
				SeasonInterval si = new SeasonInterval();
				si.setSeasonPrice(sp);
				si.setView(v);
				
				intervals.add(si);
				
				TextView title = (TextView)v.findViewById(R.id.pricetitle);
				TextView date = (TextView)v.findViewById(R.id.pricedate);
				TextView price = (TextView)v.findViewById(R.id.priceprice);
				
				title.setText(sp.getDescription());
				date.setText(sp.getValidFromText() + " - " + sp.getValidToText());
				price.setText(sp.getPriceText() + " Euro " + sp.getPaymentInterval());
				pricesLayout.addView(v);
			}
		}
	}

	/**
	 * Makes the calendar frame as wide as the display and 1.4 times as tall, rounded. For example,
	 * a width of 1080 px gives a height of 1512 px. The LinearLayout params assume that
	 * calendarFrame sits in a LinearLayout.
	 */
	private void setCalendarSize() {
		Log.d("CAL", "Setting cal size");
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = (int) Math.round(width * 1.4);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.calendarFrame);
		rl.setLayoutParams(lp);
	}

	/**
	 * Sets a gray background for one date per 24-hour step, from the current moment up to but not
	 * including one year later. That loop visits 365 dates.
	 */
	private void paintAllGray() {
		long n = System.currentTimeMillis();
		long oneYearLater = n + (1000L * 60 * 60 * 24 * 365);

		while (n < oneYearLater) {
			Date date = new Date(n);
			caldroidFragment.setBackgroundResourceForDate(R.drawable.gray9,
					date);
			n += 1000L * 60 * 60 * 24;
		}
	}

	private void paintCalendar() {
		int laststatus = -1;
		ArrayList<AllDays.Day> days = alldays.getDays();

		// Truncating to midnight keeps today itself from counting as before(now), so today is
		// painted.
		Date now = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
		// Every day is painted; the last day has no next day.
		for (int i = 0; i < days.size(); i++) {
			AllDays.Day dnow = days.get(i);
			// Days before today are skipped and do not update laststatus.
			if (!dnow.date.before(now)) {
				// The last entry gets -1 as its next status, which matches no status constant.
				int nextstatus = i + 1 < days.size() ? days.get(i + 1).status : -1;

				Log.d("DAY", dnow.date + "last " + laststatus + " this "
						+ dnow.status + " next " + nextstatus);

				// A reserved day that follows a free day gets the green-to-red split.
				// This check wins over the red-to-green check when both apply.
				if (laststatus == AllDays.STATUS_FREE && dnow.status == AllDays.STATUS_RESERVED) {
					caldroidFragment.setBackgroundResourceForDate(
							R.drawable.greentored, dnow.date);
				} else if (dnow.status == AllDays.STATUS_RESERVED && nextstatus == AllDays.STATUS_FREE) {
					caldroidFragment.setBackgroundResourceForDate(
							R.drawable.redtogreen, dnow.date);
				} else {
					if (dnow.status == AllDays.STATUS_FREE) {
						caldroidFragment.setBackgroundResourceForDate(
								R.drawable.green9, dnow.date);
					} else if (dnow.status == AllDays.STATUS_RESERVED) {
						caldroidFragment.setBackgroundResourceForDate(
								R.drawable.red9, dnow.date);
					} else if (dnow.status == AllDays.STATUS_NO_INFO) {
						caldroidFragment.setBackgroundResourceForDate(
								R.drawable.gray9, dnow.date);
					}
				}
				// Because past days never reach this line, the first painted day always compares
				// against -1.
				laststatus = dnow.status;
			}
		}

		// Without this refresh, none of the backgrounds set above, nor those from paintAllGray,
		// become visible.
		caldroidFragment.refresh();
	}

	protected void startBrowser(String url) {
		Intent i = new Intent(this,ExternActivity.class);
		i.putExtra("fewo_key_extern_url", url);
		i.putExtra("fewo_key_buchung", true);
		startActivity(i);
	}
	
	protected void showContact(String guid) {		
		// Both paths pass the same guid under the key "guid", once as an intent extra and once as
		// fragment arguments.
		if (GlobalApp.devType != GlobalApp.deviceType.xl) {
			Intent intent = new Intent(this, ContactActivity.class);
			intent.putExtra("guid", guid);
			startActivity(intent);
		} else {
			DialogFragment newFragment = ContactFragment.newInstance();
			Bundle args = new Bundle();
			args.putString("guid", guid);
			newFragment.setArguments(args);
			newFragment.show(getSupportFragmentManager(), "dialog");
		}
	}
	
	private class DaysCallback implements LoaderManager.LoaderCallbacks<AllDays> {
		@Override
		public void onLoadFinished(Loader<AllDays> loader, AllDays result) {
			alldays = result;
			// A null result leaves the calendar unpainted. An empty list grays the next year, and
			// paintCalendar then runs only to refresh.
			if (alldays != null) {
				if (alldays.getDays().isEmpty()) {
					paintAllGray();
				}
				paintCalendar();
			}
		}

		@Override
		public Loader<AllDays> onCreateLoader(int id, Bundle args) {
			// The days are loaded for the expose's online id.
			return new DaysLoader(getApplicationContext(), expose.getOnlineId());
		}

		@Override
		public void onLoaderReset(Loader<AllDays> loader) {
		}
	}
	
}
