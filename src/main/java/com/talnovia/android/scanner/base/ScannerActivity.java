package com.talnovia.android.scanner.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talnovia.android.scanner.base.vin.VINLookup;

/**
 * Base scanner screen. It counts scans in preferences, hides the tip after three scans, toggles
 * the torch and accepts a manually keyed VIN.
 */
public class ScannerActivity extends com.talnovia.android.scanner.library.ScannerActivity {

    protected static final int DIALOG_INPUT_VIN = 1;

    protected Button flashButton;
    protected ImageView helpText;
    /** Bottom of the viewfinder screen */
    protected TextView logoLabel;
    /** Corner version label */
    protected TextView versionLabel;
    protected SharedPreferences preferences;

    protected int scans;
    protected boolean manualResult;
    protected String manualVIN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start Crashlytics for crash reporting
        Crashlytics.start(this);

        // Inflate the layout and get our layout references
        addLayout(R.layout.scanner);
        flashButton = (Button) findViewById(R.id.flash_button);
        helpText = (ImageView) findViewById(R.id.help_text);
        logoLabel = (TextView) findViewById(R.id.logo_label);
        versionLabel = (TextView) findViewById(R.id.version_label);

        // Set the bottom attribution with an HTML link
        logoLabel.setText(Html.fromHtml(getString(R.string.label_talnovia)));
        logoLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the settings flag that determines if the result will come from the manual key
        // entry or if the scanner result will be used
        manualVIN = null;
        manualResult = false;
        
        // Must run before any result screen opens, because ResultActivity uses
        // VINLookup.instance().
        VINLookup.init(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the settings from the local preferences
        preferences = getPreferences(MODE_PRIVATE);
        // preferences is first assigned here and handleDecode writes through it, so no decode may
        // reach handleDecode before the first onResume.
        scans = preferences.getInt("scans", 0);
        // The tip shows while the stored count is 0, 1 or 2.
        if (scans >= 3) {
            helpText.setVisibility(View.GONE);
        } else {
            helpText.setVisibility(View.VISIBLE);
        }

        // Display the flash toggle only if the device has a torch
        if (hasTorch()) {
            flashButton.setVisibility(View.VISIBLE);
        }

        // When returning from KeyActivity, onActivityResult runs before onResume, so the VIN it
        // stored is handled here. The flag is reset so it is handled only once.
        if (manualResult) {
            // If a result was obtained by manual key entry, display the result screen
            handleDecode(manualVIN);
            manualResult = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Toggles the state of the flash when the flash button is clicked.	 */
    @Override
    public void toggleTorch(View view) {
        // Stays disabled until torchToggled reports the new state, so toggles cannot overlap.
        flashButton.setEnabled(false);
        super.toggleTorch(view);
    }

    /**
     * Called when a torch state change has happened. Re-enables the
     * disabled flash button.	 */
    @Override
    public void torchToggled(boolean torchState) {
        flashButton.setEnabled(true);
    }

    /**
     * Applies the result from the manual key entry activity.	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 matches clickInput. A cancel or any other code leaves the manual state unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            manualVIN = data.getStringExtra(Intent.EXTRA_TEXT);
            manualResult = true;
        }
    }

    @Override
    public void handleDecode(String result) {
        // Stores the total number of scans the user has done, for display
        // of the usage tip.
        SharedPreferences.Editor editor = preferences.edit();
        // record scan information.
        editor.putInt("scans", ++scans);
        editor.commit();
    }

    /**
     * Disables the help text tip when it is clicked.	 */
    public void clickHint(View v) {
        helpText.setVisibility(View.GONE);
    }

    /**
     * Opens the info page.	 */
    public void clickInfo(View v) {
        Intent i = new Intent(this, WebActivity.class);
        startActivity(i);
    }

    /**
     * Opens the manual key entry screen.
     * 
     * @param v The widget clicked
     */
    public void clickInput(View v)
    {
        // Always true here. Subclasses may override isLicensed to block manual entry.
        if (isLicensed())
        {
            Intent i = new Intent(this, KeyActivity.class);
            startActivityForResult(i, 0);
        }
    }
    
    /**
     * Indicate whether a premium license has been purchased. Override in derived
     * classes.
     * @return TRUE if a license has been purchased; FALSE otherwise
     */
    protected boolean isLicensed()
    {
        return true;
    }
}
