/*
 * Shows the URL from the "fewo_key_extern_url" extra in a WebView built in code, with JavaScript
 * and zoom controls on. When "fewo_key_buchung" is true the toolbar is titled for booking with the
 * provider and the visit is tracked. On recreation the saved WebView state is restored instead of
 * reloading the URL. The back key walks the WebView history before finishing, and a progress bar
 * follows page loading.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tracker;

public class ExternActivity extends BaseActivity {

    WebView wv;
    ProgressBar pb;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's history into the bundle that restoreState reads in onCreate.
        wv.saveState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extern);
        setupDrawer();
        setupToolbar(true);

        pb = (ProgressBar) findViewById(R.id.progress);
        wv = new WebView(this);
        FrameLayout wvContainer = (FrameLayout) findViewById(R.id.webviewContainer);
        wvContainer.addView(wv);

        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyWebChromeClient());

        String url = getIntent().getStringExtra("fewo_key_extern_url");
        boolean isBuchung = getIntent().getBooleanExtra("fewo_key_buchung", false);
        if (isBuchung) getSupportActionBar().setTitle("Buchen beim Anbieter");
        // Tracking and the first load happen only on fresh creation, so a rotation neither counts
        // again nor reloads.
        if (savedInstanceState == null) {
            if (isBuchung) {
                Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.buchenbeimanbieter);
                Tracker.buchenBeimAnbieter(url);
            }
            wv.loadUrl(url);
        } else {
            wv.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back goes to the previous page while the WebView has history and finishes
                    // the activity after that.
                    if (wv.canGoBack()) {
                        wv.goBack();
                    } else finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this WebView; returning true keeps the system from handing
            // it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            pb.setProgress(progress);
            // The bar shows below 100 percent and is hidden but keeps its layout space once
            // loading completes.
            if (progress < 100) pb.setVisibility(View.VISIBLE);
            else pb.setVisibility(View.INVISIBLE);
        }
    }
}
