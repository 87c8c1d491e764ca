/*
 * Shows an HTML page bundled in the app's assets in a WebView, with the action bar's up arrow
 * closing the screen.
 */
package com.lorvevo.panel.edgelighting.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.argonaut.edgelighting.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.privacy);

        webView = findViewById(R.id.web_view_id);
        // Loaded from the app's own assets, so no network access is needed.
        webView.loadUrl("file:///android_asset/appmaker.wordpress.html");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, which closes the screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
