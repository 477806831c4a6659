/*
 * Shows exposes inside the ExposeHostFragment declared in the layout, configured from intent
 * extras. A Result with its Search takes priority, then a single Expose, and otherwise the host is
 * told to use the Merkzettel. The start position is always passed, and the options menu is rebuilt
 * on creation and whenever an ExposeSelectedEvent arrives.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.events.ExposeSelectedEvent;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

public class ExposeActivity extends BaseActivity{

    Result r;
    Search s;
    Expose quickExpose;


    public void onEventMainThread(ExposeSelectedEvent e){
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expose_n);
        setupDrawer();
        setupToolbar(true);

        r = (Result)getIntent().getSerializableExtra("fewo_key_result");
        s = (Search)getIntent().getSerializableExtra("fewo_key_search");
        quickExpose = (Expose)getIntent().getSerializableExtra("quickExpose");
        // Position of the first expose to show, defaulting to 0 when the extra is absent.
        int initPos = getIntent().getIntExtra("fewo_key_initpos", 0);

        ExposeHostFragment expHfr = (ExposeHostFragment)getSupportFragmentManager().findFragmentById(R.id.exposehost);
        // Keeps the host fragment instance across configuration changes.
        expHfr.setRetainInstance(true);
        if(r != null){
            expHfr.setResult(r);
            expHfr.setSearch(s);
            Tools.setActionBarTitleForSearch(getSupportActionBar(), s);
        } else if(quickExpose != null){
            expHfr.setSingleExpose(quickExpose);
            Tools.setActionBarTitleForSingleExpose(getSupportActionBar(),quickExpose);
        } else {
            expHfr.setFromMerkzettel();
        }
        // Applied in every mode, after the data source has been set.
        expHfr.setInitialPosition(initPos);
        expHfr.setHasOptionsMenu(true);
        ActivityCompat.invalidateOptionsMenu(this);
    }

}
