/*
 * Displays a VIN handed over in the launching intent, with a year-and-make description from
 * VINLookup, and lets the user share or copy that text. onCreate binds the views and clipboard
 * once, and onResume rereads EXTRA_VIN each time the screen returns and refills both labels. The
 * share and copy handlers build their text from those labels rather than from the stored fields,
 * so they depend on onResume having run. Copying briefly shows a confirmation label that a delayed
 * callback hides again.
 */
package com.talnovia.android.scanner.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnovia.android.scanner.base.vin.VINLookup;

public class ResultActivity extends Activity
{

    /** Request action to show the scan result */
    public static final String ACTION = "com.talnovia.android.scanner.RESULT";

    /** Extra containing the String encoded VIN to be looked up */
    public static final String EXTRA_VIN = "com.talnovia.android.scanner.EXTRA_VIN";

    /** Scan request identifier */
    public static final int REQUEST_SHOW_RESULT = 2;
    
    /**
     * The copy confirmation stays visible for 2000 ms, or two seconds, before the posted callback
     * hides it.
     */
    private static final int COPIED_DISPLAY_TIME = 2000;  // in ms

    protected String vin;
    protected VINLookup.VINDetail vinDetail;
    protected ClipboardManager clipboardManager;

    protected TextView resultText;
    /** For the result description, e.g. "1999 Ford" */
    protected TextView resultDescription;
    protected TextView resultCopied;
    protected Button copyButton;
    protected Button shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Inflate layout
        setContentView(R.layout.result);
        
        // Get layout references
        resultText = (TextView)findViewById(R.id.result_text);
        resultDescription = (TextView)findViewById(R.id.result_description);
        resultCopied = (TextView)findViewById(R.id.result_copied);
        copyButton = (Button)findViewById(R.id.copy_button);
        shareButton = (Button)findViewById(R.id.share_button);
        
        // Get the clipboard manager
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Obtain the VIN from the intent extras, look up the details and set the result
        Intent i = getIntent();
        if (i != null)
        {
            vin = i.getStringExtra(ResultActivity.EXTRA_VIN);
            // The lookup is repeated on every resume, including when the user comes back from the
            // share chooser.
            vinDetail = VINLookup.instance().lookup(vin);
            resultText.setText(vin);
            resultDescription.setText(vinDetail.year + " " + vinDetail.make);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void clickShare(View v) {
        String signature = getResources().getString(R.string.share_signature);
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The text is the VIN, a space, the description, then the signature; formatting the
        // signature with no arguments turns escapes such as %n into their characters.
        i.putExtra(Intent.EXTRA_TEXT, resultText.getText() + 
                " " + resultDescription.getText() +
                String.format(signature));
        // The subject puts the description first and the VIN in parentheses after it.
        i.putExtra(Intent.EXTRA_SUBJECT, resultDescription.getText() +
                " (" + resultText.getText() + ")");
        i.setType("text/plain");

        startActivity(Intent.createChooser(i, "Share with"));
    }
    
    public void clickCopy(View v) {
        String signature = getResources().getString(R.string.share_signature);
        clipboardManager.setText(resultText.getText() + 
                " " + resultDescription.getText() +
                String.format(signature));
        // Only a tap while the label is hidden schedules a hide, so a second tap 1500 ms after the
        // first leaves the label to disappear 500 ms later.
        if (resultCopied.getVisibility() != View.VISIBLE) {
            resultCopied.setVisibility(View.VISIBLE);
            
            // A no-argument Handler binds to the current thread's looper, here the UI thread, so
            // the runnable may change the view.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    resultCopied.setVisibility(View.INVISIBLE);
                }
            };
            handler.postDelayed(r, COPIED_DISPLAY_TIME);
        }
    }
}
