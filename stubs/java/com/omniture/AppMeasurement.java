// Stand-in for Omniture/Adobe AppMeasurement (analytics; not served): keeps and logs each hit, sends nothing.
package com.omniture;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics measurement object. track() records the current variables as one hit (logged with
 * tag "AppMeasurement" and kept in {@link #HITS}); nothing is sent anywhere.
 */
public class AppMeasurement {

    /** Called on each track() when usePlugins is set. */
    public interface DoPlugins {
        void doPlugins(AppMeasurement s);
    }

    private static final int MAX_HITS = 1000;

    /**
     * Every hit tracked in this process, oldest first (at most the last 1000). A hit maps the
     * variable names ("channel", "pageName", "events", "eVar14", ...) to their non-null values.
     */
    public static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    // configuration (kept by clearVars)
    public DoPlugins doPlugins;
    public boolean usePlugins;
    public boolean ssl;
    public boolean debugTracking;
    public String account;
    public String currencyCode;
    public String trackingServer;

    // variables of the next hit (reset by clearVars)
    public String channel;
    public String pageName;
    public String events;
    public String eVar14;
    public String eVar16;
    public String eVar17;
    public String eVar19;
    public String eVar21;
    public String eVar26;
    public String eVar28;
    public String eVar29;
    public String eVar30;
    public String eVar31;
    public String eVar32;

    public AppMeasurement(Context context) {
    }

    /** The most recent hit, or null if none was tracked. */
    public static Map<String, String> lastHit() {
        synchronized (HITS) {
            return HITS.isEmpty() ? null : HITS.get(HITS.size() - 1);
        }
    }

    public void track() {
        if (usePlugins && doPlugins != null) {
            doPlugins.doPlugins(this);
        }
        Map<String, String> hit = new LinkedHashMap<>();
        put(hit, "channel", channel);
        put(hit, "pageName", pageName);
        put(hit, "events", events);
        put(hit, "eVar14", eVar14);
        put(hit, "eVar16", eVar16);
        put(hit, "eVar17", eVar17);
        put(hit, "eVar19", eVar19);
        put(hit, "eVar21", eVar21);
        put(hit, "eVar26", eVar26);
        put(hit, "eVar28", eVar28);
        put(hit, "eVar29", eVar29);
        put(hit, "eVar30", eVar30);
        put(hit, "eVar31", eVar31);
        put(hit, "eVar32", eVar32);
        Map<String, String> kept = Collections.unmodifiableMap(hit);
        synchronized (HITS) {
            HITS.add(kept);
            while (HITS.size() > MAX_HITS) {
                HITS.remove(0);
            }
        }
        Log.d("AppMeasurement", "track " + hit);
    }

    /** Resets the hit variables; the configuration stays. */
    public void clearVars() {
        channel = null;
        pageName = null;
        events = null;
        eVar14 = null;
        eVar16 = null;
        eVar17 = null;
        eVar19 = null;
        eVar21 = null;
        eVar26 = null;
        eVar28 = null;
        eVar29 = null;
        eVar30 = null;
        eVar31 = null;
        eVar32 = null;
    }

    /** Lifecycle hook of the real library; nothing to do here. */
    public void startActivity(Activity activity) {
    }

    private static void put(Map<String, String> hit, String name, String value) {
        if (value != null) {
            hit.put(name, value);
        }
    }
}
