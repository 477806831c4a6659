/*
 * Hosts the search screen with a navigation drawer and toolbar. It handles event-bus events for
 * drawer navigation and subscriber exceptions, asks the user to enable the network when none is
 * available, and tracks the page on each resume.
 */
package com.galrario.android.fewoapp.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.Reporter;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.DrawerNavEvent;

import de.greenrobot.event.SubscriberExceptionEvent;

public class SearchActivity extends BaseActivity {

    /**
     * Exceptions thrown inside event subscribers arrive as this event, and only their message is
     * reported.
     */
    public void onEventMainThread(SubscriberExceptionEvent e) {
        Reporter.handledExc(e.throwable.getLocalizedMessage());
    }

    @Override
    public void onEventMainThread(DrawerNavEvent e) {
        // setFlags replaces the flags, so SearchActivity is started with CLEAR_TOP only, while
        // other targets are reordered to the front.
        Class<?> toStart = e.getMclass();
        Intent i = new Intent(this, toStart);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (toStart == SearchActivity.class) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(i);
        // Resets the app-wide flag that marks the detail view as open after any drawer navigation.
        GlobalApp.exposeViewOpen = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_n);
        setupDrawer();
        setupToolbar(false);
        drawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setTitle("");
        if (!isNetAvail()) {
            askUserToEnableNetwork();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.startseite);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
