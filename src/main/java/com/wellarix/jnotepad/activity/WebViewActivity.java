/*
 * Shows a web page in a WebView under a title, with both taken from intent extras that
 * createIntent fills. A progress text stays visible until the page reports full progress; at that
 * point the text is hidden and the WebView is shown.
 */
package com.wellarix.jnotepad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.pro.R;

public class WebViewActivity extends BaseActivity {

    /**
     * Keys are prefixed with the class's canonical name so they don't clash with other extras on
     * the same intent.
     */
    private static final String EXTRA_TITLE = WebViewActivity.class.getCanonicalName() + ".extra.Title";
    private static final String EXTRA_URL = WebViewActivity.class.getCanonicalName() + ".extra.URL";

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final TextView progressView = findViewById(R.id.text_progress);
        final WebView webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the report of 100 swaps the views; the progress text stays up for every
                // earlier value.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        Intent intent = getIntent();
        // Both extras are read under the keys createIntent wrote, so an intent built any other way
        // must use the same keys.
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);

        setTitle(title);
        webView.loadUrl(url);
    }
}
