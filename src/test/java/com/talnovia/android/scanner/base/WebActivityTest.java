package com.talnovia.android.scanner.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info page: job 10. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void infoPageLinks() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("index.html")) {
            // The \\A delimiter makes next() return the whole stream as one string.
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("href=\"vbs://scan\""));
        }

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false means the WebView loads the asset page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/other.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://talnovia.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://talnovia.example/"), browser.getData());
        // Opening the browser leaves the activity running; only the scan link finishes it.
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "vbs://scan"));
        assertTrue(activity.isFinishing());
    }
}
