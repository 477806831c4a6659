/*
 * Settings screen with the navigation drawer and a toolbar. Its delete button erases all stored
 * user data, and its home button returns to search.
 */
package com.galrario.android.fewoapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.search.SearchActivity;
import com.galrario.android.fewoapp.events.DrawerNavEvent;

import de.greenrobot.event.EventBus;

public class PrefActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref);
        setupDrawer();
        setupToolbar(true);

        findViewById(R.id.deletedata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteData is called directly on the UI thread, so the toast appears only after
                // it returns.
                GlobalApp.deleteData();
                Toast.makeText(PrefActivity.this, R.string.daten_geloescht, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home posts a navigation event naming the search screen and counts as handled;
                // every other item goes to the superclass.
                EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
