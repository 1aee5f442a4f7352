/*
 * Drives one full start of ScannerActivity under Robolectric against a local licence server and
 * prints the resulting UI instead of asserting. It idles the main looper until a dialog appears or
 * ten seconds pass. It then walks the decor view tree, printing each visible leaf, and prints the
 * dialog's message and positive button.
 */
package com.talnovia.android.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (mvn -B test -Dtest=Launch): the launcher in its host, Robolectric, with the licence
 * server stand-in and a back camera with a torch. Prints what the screen and any dialog show.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.LicenseServer);
        // The server listens on the port from the LicenseServer setting, so the app's check
        // reaches it. The finally block stops it even if a step throws.
        HttpServer server = LicenseServer.start(Uri.parse(address).getPort());
        try {
            Scanners.backCamera(true);
            ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
            // idleUntil gives up after ten seconds without failing, so dialog may still be null
            // below.
            Scanners.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            print(activity.getWindow().getDecorView());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("Dialog: " + ((ShadowAlertDialog) shadowOf(dialog)).getMessage()
                        + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
            }
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        // A hidden group hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // A non-text view falls back to its content description. When both are null, only the
            // class name is printed.
            CharSequence text = (view instanceof TextView) ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println(view.getClass().getSimpleName() + (text == null ? "" : ": " + text));
        }
    }
}
