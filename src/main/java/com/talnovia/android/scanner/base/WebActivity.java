/*
 * Shows the bundled index.html asset in a JavaScript-enabled WebView and sorts its link
 * navigations: a scan link closes the screen, non-file links open in an external viewer, and local
 * file links load in place.
 */
package com.talnovia.android.scanner.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

	protected WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web);
		
		webView = (WebView) findViewById(R.id.web_view);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Client setup and the page load run on each resume, so the page starts again at
		// index.html after returning from a browser.
		initWebView();

		webView.loadUrl("file:///android_asset/index.html");
	}
	
	protected void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true keeps the WebView from loading the URL itself; only local file
                // URLs clear this flag.
                boolean done = true;
                
                if (url.startsWith("vbs://scan", 0)) {
                    // A scan request. Close the web view.
                    finish();
                } else if (!url.startsWith("file:///", 0)) {
                    // An outbound link. Launch a browser.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    done = false;
                }
                
                return done;
            }
        });
	}
	
}
