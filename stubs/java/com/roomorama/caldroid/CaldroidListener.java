// Stand-in for Caldroid (com.roomorama.caldroid; the served 3.0.1 lacks members the app uses): the date listener.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Told when the user taps an enabled day of a CaldroidFragment.
 */
public abstract class CaldroidListener {

    /** date is the tapped day at 00:00 local time; view is the day cell. */
    public abstract void onSelectDate(Date date, View view);
}
