/*
 * Adds a MerkmaleFragment set up from the starting intent's idee id and merkmal id list.
 */
package com.galrario.android.fewoapp.activities.search;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Log;

import java.util.ArrayList;

public class MerkmaleActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merkmale_n);
        
        setupDrawer();
        setupToolbar(true);

		// The tag check keeps the retained fragment from being added again after recreation;
		// because it is retained, the idee id given by setter rather than in the arguments stays
		// with the instance.
		if(getSupportFragmentManager().findFragmentByTag("mmFrag") == null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			MerkmaleFragment mmf = MerkmaleFragment.newInstance();
			// Without an ideeId extra the fragment gets -1.
			int ideeId = getIntent().getIntExtra("ideeId", -1);
			Log.d("TFF", "In act setting ideeid: "+ideeId);
			mmf.setIdeeId(ideeId);
			ArrayList<Integer> merkmalIds = getIntent().getIntegerArrayListExtra("fewo_key_merkmale");
			Bundle args = new Bundle();
			args.putSerializable("fewo_key_merkmale", merkmalIds);
			mmf.setArguments(args);
			mmf.setHasOptionsMenu(true);
			mmf.setRetainInstance(true);
			ft.add(R.id.merkmaleContainer, mmf, "mmFrag");
			ft.commit();
		}
	}


}
