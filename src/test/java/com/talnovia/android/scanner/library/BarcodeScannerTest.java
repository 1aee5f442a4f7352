/*
 * Runs BarcodeScanner under ScannerActivity, and under a ScannerFragment in a plain
 * FragmentActivity, while driving the shadow camera by hand. It checks several things: the preview
 * starts with the computed orientation, and a frame without licence keys leads to a request for
 * the next frame. Autofocus must repeat on a fixed cycle, and the torch must change only at the
 * next cycle. Pausing must end the decode thread and release the camera, and resuming must open a
 * new one.
 */
package com.talnovia.android.scanner.library;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.talnovia.android.scanner.R;
import com.talnovia.android.scanner.ScannerActivity;
import com.talnovia.android.scanner.Scanners;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The scanner library under the launcher and in a host's fragment: jobs 3, 4 and 11. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /**
     * The expected time from a focus result to the next autofocus request.
     */
    private static final Duration CYCLE = Duration.ofMillis(1500);

    @Test
    public void framesAndFocusLoopUntilPaused() throws Exception {
        Scanners.backCamera(false);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        BarcodeScanner scanner = ReflectionHelpers.getField(controller.get(), "scanner");
        Camera camera = Scanners.camera(controller.get());
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        // With the camera mounted at 90 and the display unrotated, (90 - 0 + 360) % 360 = 90.
        assertEquals(90, shadow.getDisplayOrientation());

        // With no licence keys a frame is answered with a request for the next one.
        shadow.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Clearing the callback first means a non-null callback later can only come from the
        // scanner asking again once the decode thread answers.
        camera.setOneShotPreviewCallback(null);
        Scanners.idleUntil(() -> ReflectionHelpers.getField(shadow, "previewCallback") != null);
        assertSame(scanner, ReflectionHelpers.getField(shadow, "previewCallback"));

        assertTrue(shadow.hasRequestedAutoFocus());
        shadow.invokeAutoFocusCallback(true, camera);
        // Idling one ms short of the cycle must show no new request; the last millisecond triggers
        // it.
        shadowOf(getMainLooper()).idleFor(CYCLE.minusMillis(1));
        assertFalse(shadow.hasRequestedAutoFocus());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadow.hasRequestedAutoFocus());

        Thread decodeThread = ReflectionHelpers.getField(scanner, "decodeThread");
        // Both checks run right after pause, so pause must end the decode thread and release the
        // camera before it returns.
        controller.pause();
        assertFalse(decodeThread.isAlive());
        assertTrue(shadow.isReleased());
        controller.resume();
        // The camera is read again because resume opens a new Camera.
        assertTrue(shadowOf(Scanners.camera(controller.get())).isPreviewing());
    }

    @Test
    public void torchTogglesAtTheNextScanCycle() {
        Scanners.backCamera(true);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        Camera camera = Scanners.camera(activity);
        Button flash = activity.findViewById(R.id.flash_button);
        flash.performClick();
        // The button stays disabled and the mode unchanged until the next focus cycle applies the
        // torch.
        assertFalse(flash.isEnabled());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(getMainLooper()).idleFor(CYCLE);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(flash.isEnabled());
    }

    @Test
    public void fragmentScansWhileResumed() {
        Scanners.backCamera(true);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ScannerFragment fragment = new ScannerFragment();
        // commitNow runs the fragment's lifecycle at once, so the camera exists on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "scanner").commitNow();
        Camera camera = Scanners.camera(fragment);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(fragment.hasTorch());

        BarcodeScanner scanner = ReflectionHelpers.getField(fragment, "scanner");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        fragment.stopScan();
        // stopScan drops the decode thread reference, and startScan must create a live new one.
        assertNull(ReflectionHelpers.getField(scanner, "decodeThread"));
        fragment.startScan();
        // The focus loop is waiting for its next cycle, so the restart starts no other one.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(((Thread) ReflectionHelpers.getField(scanner, "decodeThread")).isAlive());
        fragment.vibrate();
        assertEquals(200, shadowOf(controller.get().getSystemService(Vibrator.class)).getMilliseconds());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // hasTorch turns false once pause has released the camera.
        assertFalse(fragment.hasTorch());
    }
}
