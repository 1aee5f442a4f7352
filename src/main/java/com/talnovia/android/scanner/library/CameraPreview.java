/*
 * Runs a camera preview on a SurfaceView, tracks whether it is running, and shuts the camera down.
 * The constructor fixes the display orientation once and registers for surface callbacks.
 * startPreview binds the holder, applies that orientation and starts the camera. surfaceCreated
 * binds the holder again, and onDetachedFromWindow stops and releases the camera, so this view
 * cannot drive that camera again afterwards.
 */
package com.talnovia.android.scanner.library;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the camera's preview, turned for the display. It frees the camera when it leaves the
 * window, which is how BarcodeScanner.release lets go of it.
 */
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;
	private final int displayOrientation;
	private boolean previewing;


	/**
	 * The display orientation is the camera's mounting angle less the display's rotation,
	 * mirrored for a front camera.
	 */
	CameraPreview(Context context, BarcodeScanner scanner, Camera camera, Camera.CameraInfo cameraInfo) {
		super(context);
		this.camera = camera;
		previewing = false;

		// getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
		int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera at 270 with the display at 90 gives (360 - 0) % 360 = 0. The
			// outer % 360 turns a sum that is a multiple of 360 into 0 rather than 360.
			displayOrientation = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		} else {
			// Adding 360 keeps the result from going negative. A back camera at 90 on an unrotated
			// display gives 90.
			displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
		}

		getHolder().addCallback(this);
	}


	int getDisplayOrientation() {
		return displayOrientation;
	}


	boolean isPreviewing() {
		return previewing;
	}


	Camera.Size getPreviewSize() {
		return camera.getParameters().getPreviewSize();
	}


	boolean supportsAutoFocus() {
		return camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}


	void startPreview() {
		setPreviewDisplay(getHolder());
		camera.setDisplayOrientation(displayOrientation);
		camera.startPreview();
		// The flag is set only after startPreview returns; isPreviewing reports this flag, not the
		// camera's own state.
		previewing = true;
	}


	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview may have started before the surface existed.
		setPreviewDisplay(holder);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping and clearing the flag before release keeps isPreviewing false once the camera
		// is gone. The camera field is final, so a new camera needs a new preview view.
		camera.stopPreview();
		previewing = false;
		camera.release();
	}


}
