/*
 * Hosts a ContactFragment for the guid passed in the intent extra "guid", and forwards the
 * toolbar's send action to that fragment's startContact. On first creation the fragment is added
 * under the tag "contact_fragment" with the guid in its arguments. After recreation the fragment
 * that the manager restored is found by that tag instead of being added a second time.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;

public class ContactActivity extends BaseActivity {

	ContactFragment conFrag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_n);
		setupDrawer();
		setupToolbar(true);

		String tag = "contact_fragment";
		
		if (savedInstanceState == null) {
			String guid = getIntent().getStringExtra("guid");
			
			// Init View:
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			conFrag = ContactFragment.newInstance();
			Bundle args = new Bundle();
			args.putString("guid", guid);
			conFrag.setArguments(args);
			
			ft.add(R.id.contactContainer, conFrag, tag);
			ft.commit();
		} else {
			conFrag = (ContactFragment) getSupportFragmentManager().findFragmentByTag(tag);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
	        break;
		case R.id.action_send:
			// If the fragment could not be found by its tag, the send action does nothing.
			if (conFrag != null) {
				conFrag.startContact();
			}
			break;
		// Menu items other than home and send go to the base class, whose result is returned.
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
