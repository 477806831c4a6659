/*
 * Shows the detail search screen by adding a DetailSearchFragment that receives the Search passed
 * in the starting intent, and closes on the toolbar's home button.
 */
package com.galrario.android.fewoapp.activities.search;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.model.Search;

public class DetailSearchActivity extends BaseActivity {

	DetailSearchFragment dsf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailsearch_n);
        
        setupDrawer();
        setupToolbar(true);

		String tag = "detail_fragment";
		// The fragment is created and given the search only on a fresh start; after recreation the
		// fragment manager has already re-added it, so it is looked up by the same tag instead of
		// being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			dsf = DetailSearchFragment.newInstance();
			Search search = (Search) getIntent().getSerializableExtra("fewo_key_search");
			Bundle args = new Bundle();
			args.putSerializable("fewo_key_search", search);
			dsf.setArguments(args);
			ft.add(R.id.detailContainer, dsf, tag);
			ft.commit();
		} else dsf = (DetailSearchFragment) getSupportFragmentManager().findFragmentByTag(tag);
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }
        return true;
    }


}
