/*
 * Info screen linking to legal texts, version history, feedback mail and app rating. Most buttons
 * start MetaActivity with a "metaMode" extra taken from its constants, which decides the bundled
 * page it loads; the terms button first asks in a dialog which of two term sets to open. The
 * version label is filled from the installed package info. The Up button posts a navigation event
 * for the search screen instead of finishing.
 */
package com.galrario.android.fewoapp.activities.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.activities.search.SearchActivity;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.DrawerNavEvent;

import de.greenrobot.event.EventBus;

public class InfoActivity extends BaseActivity {

	Button history, agb, imprint, privacy, contact, rate;
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_n);
		setupDrawer();
		setupToolbar(true);

		history = (Button) findViewById(R.id.history);
		agb = (Button) findViewById(R.id.agb);
		imprint = (Button) findViewById(R.id.imprint);
		privacy = (Button) findViewById(R.id.privacy);
		contact = (Button) findViewById(R.id.contact);
		rate = (Button) findViewById(R.id.rate);
		version = (TextView) findViewById(R.id.version);

		// Stays empty if the package lookup fails, so the label then shows no text at all.
		String versionName = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = "Version " + pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText(versionName);

		agb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgbAlert();
			}
		});

		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MetaActivity.class);
				intent.putExtra("metaMode", MetaActivity.VERSIONS);
				startActivity(intent);
			}
		});

		imprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MetaActivity.class);
				intent.putExtra("metaMode", MetaActivity.IMPRINT);
				startActivity(intent);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MetaActivity.class);
				intent.putExtra("metaMode", MetaActivity.PRIVACY);
				startActivity(intent);
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ACTION_SEND intent with an HTML type and a preset recipient and subject; the
				// chooser, titled "Kontakt", lists the apps that can handle it.
				Intent Email = new Intent(Intent.ACTION_SEND);
				Email.setType("text/html");
				Email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "info@holiday-app.example" });
				Email.putExtra(Intent.EXTRA_SUBJECT,
						"Feedback holiday-app.example App");

				startActivity(Intent.createChooser(Email, "Kontakt"));
			}
		});

		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fall back to the web store if no market app is installed
				try {
					// Both URIs carry this app's own package name, so either way the store entry
					// shown is this app's.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ getApplicationContext()
											.getPackageName())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName())));
				}
			}
		});

		// track activity on start
		if(savedInstanceState == null){
			// Skipped when recreated from saved state, so a rotation is not counted as a new
			// visit.
			Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.info);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
	
		switch(item.getItemId()){
		case android.R.id.home:
			// Up does not simply finish: a DrawerNavEvent naming SearchActivity is posted on the
			// default EventBus, and its subscribers carry out the navigation.
			EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
			break;
		}
		
		return rv;
	}
	
	
	/**
	 * Lists the two term sets; item 0 opens AGB_SINGLE in MetaActivity, and any other index, here
	 * only 1, opens AGB_CONTRACT.
	 */
	private void showAgbAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence items[] = { "AGB für Einzelbucher",
				"AGB für gewerbliche Vertragskunden" };
		builder.setTitle("AGBs").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(),
								MetaActivity.class);
						if (which == 0) {
							intent.putExtra("metaMode", MetaActivity.AGB_SINGLE);
						} else {
							intent.putExtra("metaMode", MetaActivity.AGB_CONTRACT);
						}
						startActivity(intent);
					}
				});
		builder.create();
		builder.show();
	}

}
