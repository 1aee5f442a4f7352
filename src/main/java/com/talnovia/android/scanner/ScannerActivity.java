package com.talnovia.android.scanner;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talnovia.android.scanner.base.ResultActivity;
import com.talnovia.android.scanner.base.tracking.AnalyticsTracker;

/**
 * Lite variant of the scanner. Every fifth scan, and every History tap, shows the upgrade splash
 * instead of going straight to a result.
 */
public class ScannerActivity extends com.talnovia.android.scanner.base.ScannerActivity
{
    private String lastResult;
    private View proAdSplash;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the version label
        try
        {
            // If the package is not found, the version label keeps its layout text.
            PackageInfo pi = getPackageManager().getPackageInfo("com.talnovia.android.scanner", 0);
            versionLabel.setText("VERSION " + pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        proAdSplash = findViewById(R.id.pro_ad_splash);
    }

    @Override
    public void onResume()
    {
        // Cleared before super.onResume, which may handle a keyed VIN and set it again, so
        // dismissing a splash opened from History does not reopen a VIN from an earlier scan.
        lastResult = null;
        super.onResume();
    }

    @Override
    public void handleDecode(String result)
    {
        super.handleDecode(result);
        vibrate();
        // super.handleDecode has already counted this scan, so the splash shows on scans 5, 10, 15
        // and so on.
        if (scans % 5 == 0)
        {
            // After every fifth scan, display an ad
            lastResult = result;
            proAdSplash.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackAdShownToUser(this);
        }
        else
        {
            // If it's not the fifth scan, go directly to the result screen
            Intent i = new Intent(this, ResultActivity.class);
            i.putExtra(ResultActivity.EXTRA_VIN, result);
            startActivity(i);
        }
    }

    public void clickHistory(View v)
    {
        // History only shows the splash. Dismissing it opens a result only if lastResult is set.
        proAdSplash.setVisibility(View.VISIBLE);
        AnalyticsTracker.trackAdShownToUser(this);
    }

    public void clickAdDismiss(View v)
    {
        proAdSplash.setVisibility(View.GONE);
        if (lastResult != null)
        {
            Intent i = new Intent(this, ResultActivity.class);
            i.putExtra(ResultActivity.EXTRA_VIN, lastResult);
            startActivity(i);
        }
    }

    public void clickAdUpgrade(View v)
    {
        proAdSplash.setVisibility(View.GONE);

        AnalyticsTracker.trackAdClickedByUser(this);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talnovia.pixoVIN"));
        startActivity(marketIntent);
    }

}
