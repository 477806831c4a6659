/*
 * Shows one Item on a map. onCreate reads the serialized "item" extra and hands it to the
 * ExposeMapFragment declared in the layout. It titles the toolbar with the item's title and
 * location description, and tracks the page view only on first creation, not after recreation.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.os.Bundle;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.Item;

public class ExposeMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_n);
        setupDrawer();
        setupToolbar(true);

        Item i = (Item) getIntent().getSerializableExtra("item");
        ((ExposeMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment)).setItem(i);

        getSupportActionBar().setTitle(i.getTitle());
        getSupportActionBar().setSubtitle(i.getLocation().getDescription());

        if(savedInstanceState == null)   Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.objektdetails_karte);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every menu item, so nothing reaches the base class.
        return true;
    }
}
