/*
 * Shows one bundled HTML page from the app's raw resources in a WebView, chosen by the "metaMode"
 * extra that callers set to one of the five mode constants, and sets a matching toolbar title.
 */
package com.galrario.android.fewoapp.activities.info;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;

public class MetaActivity extends BaseActivity {

	WebView wv;
	int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meta_n);
		setupDrawer();
		setupToolbar(true);

		wv = (WebView) findViewById(R.id.webView1);
		// Lets the local pages be decoded as UTF-8 when they declare no charset themselves.
		wv.getSettings().setDefaultTextEncodingName("utf-8");

		// A missing extra yields 0, which equals AGB_SINGLE, so the single-customer terms are the
		// default; a value outside 0-4 matches no case and leaves the WebView blank with the
		// default title.
		mode = getIntent().getIntExtra("metaMode", 0);
		
		switch (mode) {
		case AGB_SINGLE:
			getSupportActionBar().setTitle("AGB für Einzelbucher");
			wv.loadUrl("file:///android_res/raw/agb_einzel_neu.html");
			break;
		case AGB_CONTRACT:
			getSupportActionBar().setTitle("AGB für gewerbliche Vertragskunden ");
			wv.loadUrl("file:///android_res/raw/agb_vertrag_neu.html");
			break;
		case IMPRINT:
			getSupportActionBar().setTitle("Impressum");
			wv.loadUrl("file:///android_res/raw/imprint_neu.html");
			break;
		case PRIVACY:
			getSupportActionBar().setTitle("Datenschutz");
			wv.loadUrl("file:///android_res/raw/privacy_neu.html");
			break;
		case VERSIONS:
			getSupportActionBar().setTitle("Versionsverlauf");
			wv.loadUrl("file:///android_res/raw/history_neu.html");
			break;
		}

	}
	
	/**
	 * These values are the contract with callers such as InfoActivity; changing one changes which
	 * page those callers open.
	 */
	public static final int AGB_SINGLE = 0;
	public static final int AGB_CONTRACT = 1;
	public static final int IMPRINT = 2;
	public static final int PRIVACY = 3;
	public static final int VERSIONS = 4;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
	
		switch(item.getItemId()){
		case android.R.id.home:
			// Up closes this screen and returns to the one below it in the back stack.
			finish();
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
			break;
		}
		
		return rv;
	}
	
}
