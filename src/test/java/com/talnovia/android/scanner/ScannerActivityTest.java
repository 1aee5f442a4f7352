/*
 * Runs ScannerActivity under Robolectric on a registered back camera and checks the scanner
 * screen, the torch button, both licence outcomes, keyed and scanned VINs, the scan counter and
 * the upgrade splash. Helpers find views by their visible text and reach the private scanner field
 * by reflection. Each test calls launch first, because backCamera must register the camera before
 * the activity opens it.
 */
package com.talnovia.android.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talnovia.android.scanner.base.KeyActivity;
import com.talnovia.android.scanner.base.ResultActivity;
import com.talnovia.android.scanner.base.ViewfinderView;
import com.talnovia.android.scanner.library.BarcodeScanner;
import com.talnovia.android.scanner.library.service.LicenseState;

import java.util.ArrayList;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The lite launcher as the app runs it: jobs 1, 2, 5, 6 and 9. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * A VIN the app accepts. keyedVinIsHandledAsAScan expects the same VIN with its last digit
     * changed to be rejected.
     */
    private static final String VIN = "1HGCM82633A004352";

    private ActivityController<ScannerActivity> controller;
    private ScannerActivity activity;

    /**
     * The torch flag decides whether the camera lists a torch flash mode, which the activity's
     * flash button follows.
     */
    private void launch(boolean torch) {
        Scanners.backCamera(torch);
        controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Clicks the first view whose text matches; get(0) throws when none does, which fails the
     * test.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private void scan(String vin) {
        BarcodeScanner scanner = ReflectionHelpers.getField(activity, "scanner");
        // Sends message 1 with the VIN as obj to the scanner's handler. Idling the main looper
        // lets the handler and the activity act on it before the caller checks; the tests count it
        // as one scan.
        Message.obtain(scanner.getHandler(), 1, vin).sendToTarget();
        shadowOf(activity.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheScannerScreen() {
        launch(true);
        Camera camera = Scanners.camera(activity);
        // setup runs the activity through resume, so the preview must already be running.
        assertTrue(shadowOf(camera).isPreviewing());
        View tip = activity.findViewById(R.id.help_text);
        // The tip shares its parent with the viewfinder, which must be that parent's first child.
        assertTrue(((ViewGroup) tip.getParent()).getChildAt(0) instanceof ViewfinderView);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // These are the exact strings the version and logo labels must show.
        assertEquals("VERSION 1.7", ((TextView) activity.findViewById(R.id.version_label)).getText().toString());
        assertEquals("VIN scanner by Talnovia", ((TextView) activity.findViewById(R.id.logo_label)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.flash_button));
    }

    @Test
    public void noTorchHidesTheFlashButton() {
        launch(false);
        assertEquals(View.GONE, visibility(R.id.flash_button));
    }

    /**
     * Counts views whose text contains the attribution address. checkedLicence waits for two: one
     * on the screen and one in the dialog.
     */
    private int attributions() {
        ArrayList<View> links = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(links, "sdk-vendor.example", View.FIND_VIEWS_WITH_TEXT);
        return links.size();
    }

    /** The attribution shows from the start, and again with the dialog once the check answers. */
    private LicenseState.Validity checkedLicence() throws InterruptedException {
        // The licence thread's answer reaches the UI only through the main looper, so this idles
        // it until the second attribution appears or ten seconds pass.
        Scanners.idleUntil(() -> attributions() == 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ScanningUnavailable), ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
        LicenseState checker = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scanner"), "licenseChecker");
        // Neither Invalid nor Unknown stores keys, so the licence key stays null in both licence
        // tests.
        assertNull(checker.getLicenseKey());
        // validity is private, so it is read by reflection.
        return ReflectionHelpers.getField(checker, "validity");
    }

    @Test
    public void refusedLicenceLeavesScanningUnavailable() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.LicenseServer);
        // With this server running, the check gets a refusal and ends Invalid.
        HttpServer server = LicenseServer.start(Uri.parse(address).getPort());
        try {
            launch(false);
            assertEquals(LicenseState.Validity.Invalid, checkedLicence());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noLicenceServerLeavesScanningUnavailable() throws Exception {
        launch(false);
        // No server runs here, so the connection fails and the result stays Unknown.
        assertEquals(LicenseState.Validity.Unknown, checkedLicence());
    }

    @Test
    public void keyedVinIsHandledAsAScan() {
        launch(false);
        click(activity, "Key in");
        // Key in starts KeyActivity for a result. The request is kept so that its intent can build
        // KeyActivity by hand, because Robolectric only records the started activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyActivity.class.getName(), request.intent.getComponent().getClassName());
        // Pausing matches the launcher going behind KeyActivity. The resume below is when it acts
        // on the result.
        controller.pause();
        KeyActivity keyActivity = Robolectric.buildActivity(KeyActivity.class, request.intent).setup().get();
        EditText field = keyActivity.findViewById(R.id.key_vin);
        field.setText("1HGCM82633A004353");
        click(keyActivity, "OK");
        // A VIN that fails the check shows the invalid-VIN toast and leaves KeyActivity open.
        assertEquals(activity.getString(R.string.scanner_invalid_vin_message), ShadowToast.getTextOfLatestToast());
        assertFalse(keyActivity.isFinishing());
        field.setText(VIN);
        click(keyActivity, "OK");
        assertTrue(keyActivity.isFinishing());
        // The result is handed back by hand. Resuming then makes the activity start ResultActivity
        // with the VIN.
        shadowOf(activity).receiveResult(request.intent, shadowOf(keyActivity).getResultCode(), shadowOf(keyActivity).getResultIntent());
        controller.resume();
        assertEquals(VIN, shadowOf(activity).getNextStartedActivity().getStringExtra(ResultActivity.EXTRA_VIN));
        shadowOf(activity).clearNextStartedActivities();

        // Cancel changes nothing.
        controller.pause();
        keyActivity = Robolectric.buildActivity(KeyActivity.class, request.intent).setup().get();
        click(keyActivity, "Cancel");
        // A cancelled result starts nothing, and the scan count stays at the 1 from the accepted
        // VIN.
        shadowOf(activity).callOnActivityResult(0, shadowOf(keyActivity).getResultCode(), shadowOf(keyActivity).getResultIntent());
        controller.resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("scans", 0));
    }

    @Test
    public void scansAreCountedAndHideTheTip() {
        launch(false);
        // Tapping the tip hides it, but later resumes show it again until the third scan.
        activity.findViewById(R.id.help_text).performClick();
        assertEquals(View.GONE, visibility(R.id.help_text));
        for (int i = 1; i <= 3; i++) {
            scan(VIN);
            // The count and tip are checked after a pause and resume. Tracing i = 1, 2, 3 gives
            // counts 1, 2, 3 with the tip visible, visible, then gone.
            controller.pause().resume();
            assertEquals(i, activity.getPreferences(Context.MODE_PRIVATE).getInt("scans", 0));
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, visibility(R.id.help_text));
        }
        // Scanning vibrates for 200 ms.
        assertEquals(200, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void fifthScanShowsTheUpgradeSplash() {
        // Seeding the stored count at 4 makes the next result the fifth scan. getPreferences reads
        // the file named after the activity's class, so this is the file the activity uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("ScannerActivity", Context.MODE_PRIVATE).edit().putInt("scans", 4).commit();
        launch(false);
        // Delivers the VIN as a RESULT_OK result in EXTRA_TEXT, as a returning activity would.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, VIN));
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.pro_ad_splash));
        // The splash holds back ResultActivity until it is dismissed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // get(2) below reads the third line logged under this tag, after the dismiss and history
        // clicks.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Showed Upgrade Ad"));

        click(activity, "Dismiss");
        assertEquals(View.GONE, visibility(R.id.pro_ad_splash));
        assertEquals(VIN, shadowOf(activity).getNextStartedActivity().getStringExtra(ResultActivity.EXTRA_VIN));

        // History also brings up the splash. Upgrade opens a store page for another package.
        click(activity, "History");
        assertEquals(View.VISIBLE, visibility(R.id.pro_ad_splash));
        click(activity, "Upgrade");
        assertEquals(Uri.parse("market://details?id=com.talnovia.pixoVIN"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(2).msg.contains("Clicked Upgrade"));
    }
}
