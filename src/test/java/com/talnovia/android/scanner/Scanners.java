/*
 * Shared helpers for the Robolectric tests. backCamera registers camera 0 and sets its flash modes
 * before an activity opens it. camera reaches a host's private scanner and its camera by
 * reflection. idleUntil pumps the main looper so that work posted from background threads runs.
 */
package com.talnovia.android.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a camera on Robolectric's shadow camera, and waits for other threads. */
public final class Scanners {

    /** Camera 0 faces back, mounted at 90 degrees, with or without a torch. */
    public static void backCamera(boolean torch) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        // The tests rely on these flash modes reaching the camera the activity opens later.
        // release lets the activity open id 0 again.
        ShadowCamera.ShadowParameters parameters = Shadow.extract(camera.getParameters());
        parameters.setSupportedFlashModes(torch ? new String[] { "off", "torch" } : new String[] { "off" });
        camera.release();
    }

    /** The camera of the scanner held by a ScannerActivity or ScannerFragment. */
    public static Camera camera(Object host) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(host, "scanner"), "camera");
    }

    /** Runs the main looper until the condition holds; the decode and licence threads post to it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 10 s without failing, so callers must assert the condition
        // themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets the licence and decode threads run and post before the next idle.
            Thread.sleep(5);
        }
    }
}
