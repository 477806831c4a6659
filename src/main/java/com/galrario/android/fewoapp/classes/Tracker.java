/*
 * Reports screen views and user actions to an AppMeasurement analytics object that is kept in one
 * static field and shared by every method. init must run before any other method, or the first
 * access to that field throws a NullPointerException. Each tracking method does three things in
 * order: it fills the event string and any eVars, it sends the hit with track, and it calls
 * clearVars so those values do not carry into the next hit. startActivity passes the current
 * activity on to the measurement object.
 */
package com.galrario.android.fewoapp.classes;

import android.app.Activity;
import android.content.Context;

import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Merkmale;
import com.galrario.android.fewoapp.model.Search;
import com.omniture.AppMeasurement;

/**
 * Wrapper for the Omniture Tracking
 *
 */
public class Tracker {
	/**
	 * Set only by init. It is null until then, and it is shared across all callers of these static
	 * methods.
	 */
	private static AppMeasurement measurement;
	
	public enum pageChannel { suche, myfewo }
	public enum pageSite { startseite, meinesuchen, merkzettel, urlaubsideen, info, detailsuche, ergebnisliste_normal, ergebnisliste_urlaubsideen, ergebnisliste_karte, objektdetails, objektdetails_karte, objektdetails_bilder, kontakt, buchenbeimanbieter, preiseubelegung }
	
	/**
	 * The channel also prefixes the page name, so suche with startseite gives the page name
	 * "suche/startseite".
	 */
	public static void pageTrack(pageChannel channel, pageSite site) {
		measurement.channel = channel.toString();
		measurement.pageName = channel.toString() + "/" + site.toString();
		Log.d("PTRA", measurement.pageName);
		measurement.track();
		// Without clearVars, channel and pageName would stay set and be sent again with the next
		// event-only hit.
		measurement.clearVars();
	}
	
	public static void launchTrack() {
		measurement.events = "event8";
		measurement.track();
		measurement.clearVars();
	}
	
	public static void sharePop() {
		measurement.events = "event55";
		measurement.track();
		measurement.clearVars();
	}

	public static void shareClick(String type) {
		measurement.events = "event56";
		measurement.eVar31 = Tools.removeUmlauts(type);
		measurement.track();
		measurement.clearVars();
		Log.d("TRAC", "Tracked share click: " + type);
	}
	/**
	 * One hit reports six events together with the region, house type, bedroom range, price range
	 * and feature summary of the search.
	 */
	public static void search(Search search) {
		measurement.events = "event12,event16,event17,event18,event19,event57";
		if(search.getRegion() != null) {
			// The region path is built as country, an optional parent region and the name, joined
			// by "|". A city gives three parts, such as "Country|Parent|City", and anything else
			// gives two. When there is no region, eVar14 is not set.
			String region = search.getRegion().getCountry() + "|";
			if(search.getRegion().isCity()) {
				region += search.getRegion().getParentRegionName() + "|";
			}
			region += search.getRegion().getName();
			measurement.eVar14 = Tools.removeUmlauts(region);
		}
		
		measurement.eVar16 = search.getHousetypeText();
		// The ranges are built by string concatenation, so a minimum of 2 and a maximum of 4
		// bedrooms give "2-4".
		measurement.eVar17 = search.getMinBedrooms() + "-" + search.getMaxBedrooms();
		
		measurement.eVar19 = search.getMinPricePerNight() + "-" + search.getMaxPricePerNight();
		
		// A new Merkmale is created on every call, only to turn the feature ids into one summary
		// text.
		Merkmale m = new Merkmale();
		
		measurement.eVar32 = m.getMerkmaleZusammenfassung(search.getMerkmalIds());
		
		Log.d("TRAC", "Tracking search " + measurement.eVar14 + " typ " + measurement.eVar16 + " zimmer " + measurement.eVar17 + " preis " + measurement.eVar19 + " ");
		Log.d("III", "Merkmale text: " + measurement.eVar32);
		
		measurement.track();
		measurement.clearVars();
	}

	public static void mehrLesen()
	{
		Log.d("TRAC","tracked mehrLesen");
		measurement.events = "event54";
		measurement.track();
		measurement.clearVars();
	}
	
	public static void exposeAnfrage() {
		Log.d("TRAC","tracked ExposeAnfrage ");
		measurement.events = "event31";
		measurement.track();
		measurement.clearVars();
	}
	
	public static void preiseUndBelegung() {
		Log.d("TRAC","tracked preiseUndBelegung");
		measurement.events = "event53";
		measurement.track();
		measurement.clearVars();
	}
	
	public static void bilderGalerie() {
		Log.d("TRAC","tracked Bildergalerie ");
		measurement.events = "event43";
		measurement.track();
		measurement.clearVars();
	}

	public static void telefon() {
		Log.d("TRAC","tracked Telefonanfrage");
		measurement.events = "event51";
		measurement.track();
		measurement.clearVars();
	}
	
	/**
	 * The expose guid goes into eVar26 with event28, while the title is only logged.
	 * exposeViewInvalid sends event29 with no guid.
	 */
	public static void exposeViewValid(Expose expose) {
		Log.d("TRAC","tracked ExposeViewValid " + expose.getTitle());
		measurement.events = "event28";
		measurement.eVar26 = expose.getGuid();
		measurement.track();
		measurement.clearVars();
	}
	public static void exposeViewInvalid() {
		Log.d("TRAC","tracked ExposeView INvalid");
		measurement.events = "event29";
		measurement.track();
		measurement.clearVars();
	}
	
	public static void editText(String text) {
		Log.d("TRAC","tracked EditTextSearch " + text);
		measurement.events = "event20";
		measurement.eVar21 = Tools.removeUmlauts(text);
		measurement.track();
		measurement.clearVars();
	}
	
	public static void buchenBeimAnbieter(String url) {
		measurement.events = "event52";
		measurement.eVar30 = filterPartnerUrl(url);
		Log.d("TRAC","tracked buchenBeimAnbieter " + measurement.eVar30);
		measurement.track();
		measurement.clearVars();
	}
	
	public static void addToMerkzettel(String guid) {
		Log.d("TRAC","tracked addToMerkzettel "  + guid);
		measurement.events = "event38";
		measurement.eVar28 = guid;
		measurement.track();
		measurement.clearVars();
	}
	public static void removeFromMerkzettel(String guid) {
		Log.d("TRAC","tracked removeFromMerkzettel " + guid);
		measurement.events = "event39";
		measurement.eVar29 = guid;
		measurement.track();
		measurement.clearVars();
	}
	
	/**
	 * Replaces any earlier measurement object. The empty doPlugins callback is registered and
	 * enabled through usePlugins, so it runs but changes nothing.
	 */
	public static void init(Context context) {
		measurement = new AppMeasurement(context);
		measurement.doPlugins = new AppMeasurement.DoPlugins() {
			@Override
			public void doPlugins(AppMeasurement s) {
				}
		};
		
		
		measurement.usePlugins = true;
		measurement.ssl = false;
		measurement.account = "REPORT_SUITE_ID";
		measurement.currencyCode = "EUR";
		measurement.debugTracking = false;
		measurement.trackingServer = "metrics.example";
	}

	public static void startActivity(Activity context) {
		measurement.startActivity(context);
	}
	
	// Extracts the host part of a partner URL, empty on failure
	private static String filterPartnerUrl(String url) {
		String partner;
		try {
			String stripped = url.replaceFirst("^https?://", "");
			int cut = stripped.indexOf("/");
			partner = cut < 0 ? stripped : stripped.substring(0, cut);
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.handledExc(e);
			partner = "";
		}
		return partner;
	}
	
	
	
}
