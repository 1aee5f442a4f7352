/*
 * Starts ResultActivity with a VIN extra and checks the description, copying to the clipboard and
 * the share chooser. VINLookup.init runs before the activity is built, because the description
 * comes from its lookup. Copy and share must carry the same text: the VIN, a space, the year and
 * make, then the share_signature string.
 */
package com.talnovia.android.scanner.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnovia.android.scanner.base.vin.VINLookup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen: jobs 7 and 8. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static final String VIN = "1HGCM82633A004352";

    private ResultActivity showResult() {
        VINLookup.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra(ResultActivity.EXTRA_VIN, VIN);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsVinYearAndMake() {
        ResultActivity activity = showResult();
        assertEquals(VIN, ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        assertEquals("2003 Honda", ((TextView) activity.findViewById(R.id.result_description)).getText().toString());
    }

    @Test
    public void copyAndShareCarryTheResult() {
        ResultActivity activity = showResult();
        // This is the expected text for both the clipboard and the share intent.
        String text = VIN + " 2003 Honda" + activity.getString(R.string.share_signature);

        activity.findViewById(R.id.copy_button).performClick();
        assertEquals(text, activity.getSystemService(ClipboardManager.class).getText().toString());
        View copied = activity.findViewById(R.id.result_copied);
        assertEquals(View.VISIBLE, copied.getVisibility());
        // Idling 2000 ms runs the delayed step that hides the copied notice. The notice must then
        // be INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.INVISIBLE, copied.getVisibility());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject puts the description first and the VIN in parentheses.
        assertEquals("2003 Honda (" + VIN + ")", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
