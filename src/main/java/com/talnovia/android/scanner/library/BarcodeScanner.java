package com.talnovia.android.scanner.library;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnovia.android.scanner.library.service.KeyCheckerListener;
import com.talnovia.android.scanner.library.service.LicenseKeyChecker;
import com.talnovia.android.scanner.library.service.LicenseState;
import com.talnovia.android.scanner.library.service.LicenseState.Validity;

import java.util.List;

/**
 * The frame loop runs: requestPreviewFrame, then onPreviewFrame, then the decode thread, then
 * ScannerHandler with what 1 (result) or 2 (next frame). The focus loop runs alongside through
 * what 4.
 */
public class BarcodeScanner implements Camera.AutoFocusCallback, Camera.PreviewCallback, KeyCheckerListener {

	private final static String logTag = BarcodeScanner.class.getName();
	
	/**
     * Info of the opened camera, handed to the preview.
     */
    private Camera.CameraInfo cameraInfo;
 
	private final Context context;

	/**
	 * Subscribe to this to perform operations in response to various scanner
	 * events.
	 */
	private final BarcodeScannerCallback callback;

	/**
	 * Receives decode results and frame requests on the GUI thread.
	 */
	private ScannerHandler handler;

	/**
	 * Hosts the camera preview and any added layouts.
	 */
	private final ViewGroup container;
	
	/**
	 * Handles display and upkeep of camera preview.
	 */
	private CameraPreview preview;

	/**
	 * Checks the SDK license key.
	 */
	private final LicenseKeyChecker licenseChecker;

	/**
	 * The opened camera device.
	 */
	private Camera camera;

	/**
	 * The barcode formats to scan for.
	 */
	private int format;

	/**
	 * Tracks whether flash is turned on or off.
	 */
	private boolean torchOn;

	/**
	 * Whether an autofocus cycle is underway.
	 */
	private boolean focusing;

	/**
	 * A request was made to toggle the flash.
	 */
	private boolean torchPending;

	/**
	 * The decoding thread, for the duration of its lifecycle.
	 */
	private DecodeThread decodeThread;
	
	/**
	 * Whether decode results are currently accepted.
	 */
	private boolean scanning;
	
	public ScannerHandler getHandler() {
		return handler;
	}

	public int getOrientation() {
		return preview.getDisplayOrientation();
	}

	/**
	 * The license check starts before the camera opens. The preview goes in at index 0, so later
	 * layouts are drawn above it. With no camera, preview stays null, and most methods test for
	 * that.
	 */
	public BarcodeScanner(Context context, ViewGroup container, BarcodeScannerCallback callback) {
		this.context = context;
		this.container = container;
		this.callback = callback;
		format = 17;
		
		torchOn = false;
		focusing = false;
		torchPending = false;

		licenseChecker = new LicenseKeyChecker(this.context, this);
		licenseChecker.checkKey();

		camera = openCamera();
		handler = new ScannerHandler(this);

		if (null != camera) {
			preview = new CameraPreview(context, this, camera, cameraInfo);
			container.addView(preview, 0);
		} else {
			preview = null;
		}
	}
	
	/**
	 * Returns null when no camera opens; errors are only printed.
	 */
	public Camera openCamera() {
		Camera device = null;

		try {
			device = openBackCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return device;

	}

	public void startPreview() {
		if (null != preview) {
			preview.startPreview();
		}
	}
	
	/**
	 * From Gingerbread on, takes the first back-facing camera, else camera 0, and returns null
	 * when there are no cameras. Earlier versions open the default camera and leave cameraInfo
	 * unset.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Camera openBackCamera() {
		Camera device = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			cameraInfo = null;
			int cameraCount = Camera.getNumberOfCameras();

			if (0 != cameraCount) {
				for (int i = 0; i < cameraCount; i++) {
					cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, cameraInfo);

					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						device = Camera.open(i);
						break;
					}
				}

				if (null == device) {
					Log.e(logTag, context.getString(R.string.NoBackFacingCamera));
					device = Camera.open(0);
				}
			} else {
				Log.e(logTag, context.getString(R.string.NoCameras));
			}
		} else {
			Log.e(logTag, context.getString(R.string.LegacyCamera));
			device = Camera.open();
		}

		return device;
	}

	/**
	 * Width goes in arg1, height in arg2 and bytes in obj, as FrameHandler reads what 0. The frame
	 * is dropped if there is no decode thread or preview.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if ((null != decodeThread) && (null != preview)) {
			Message message = Message.obtain(
					decodeThread.getHandler(),
					0,
					preview.getPreviewSize().width,
					preview.getPreviewSize().height,
					data
			);
			message.sendToTarget();
		}
	}

	@Override
	public void statusChanged(LicenseState checker, Validity status) {
		if (checker == licenseChecker) {
			// Invalid or unknown keys get a warning
			if ((Validity.Invalid == status) || (Validity.Unknown == status)) {
				showUnavailableDialog();
			}
			
			showAttribution(); 
		}
	}
	
	private void showUnavailableDialog() {
		// Show an alert dialog so the user knows why the scanner
		// isn't working for them.
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.ScanningUnavailable).setPositiveButton(R.string.Okay, null).show();
	}

	/**
	 * Added after the preview, so it lies above it. Attribution is re-added so the link stays on
	 * top.
	 */
	public void inflateLayout(int id) {
		View layout = LayoutInflater.from(context).inflate(id, null);
		container.addView(layout);
		showAttribution();
	}	

	/**
	 * Each call adds another container; bringToFront keeps the link above earlier layouts.
	 */
	private void showAttribution() {
		if (licenseChecker.needsAttribution()) {
			// Add an attribution link in front of the camera view.
			RelativeLayout attributionContainer = new RelativeLayout(context);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(attributionContainer, layout);
			
			TextView attribution = new TextView(context);
			attribution.setText(Html.fromHtml("VIN scanning by <a href=\"http://sdk-vendor.example/\">sdk-vendor.example</a>"));
			attribution.setTextSize(12.0f);
			attribution.setLinkTextColor(0xff00a7a0);
			attribution.setMovementMethod(LinkMovementMethod.getInstance());

			RelativeLayout.LayoutParams attributionLayout = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			attributionLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			attributionLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			attributionLayout.setMargins(5, 0, 0, 5);
			attributionContainer.addView(attribution, attributionLayout);
			attributionContainer.bringToFront();
		}
	}

	/**
	 * Non-positive formats are ignored. Any running decode thread is stopped and joined before a
	 * new one starts with this format.
	 */
	public void setFormat(int format) {
		if (format > 0) {
			stopDecoding();
			this.format = format;
			decodeThread = new DecodeThread(this, licenseChecker, this.format);
			decodeThread.start();
			start();
		}
	}

	/**
	 * Afterwards preview and camera are null, so startPreview, requestPreviewFrame and
	 * autoFocusFrame do nothing.
	 */
	public void release() {
		container.removeView(preview);
		stopDecoding();		
		
		camera = null;
		preview = null;
	}

	/**
	 * scanning is set first so requestPreviewFrame and handleResult accept work. With no decode
	 * thread, setFormat creates one and calls start again, which then requests the frame. The
	 * focus loop starts only when none is underway or waiting, so restarts don't add loops.
	 */
	public void start() {
		scanning = true;
		if (!focusing && !handler.hasMessages(4)) {
			runScanCycle();
		}
		if (null == decodeThread) {
			setFormat(format);
		} else {
			requestPreviewFrame();
		}
	}

	/**
	 * While previewing, the change waits for runScanCycle so it doesn't overlap autofocus;
	 * otherwise it applies at once.
	 */
	public void toggleTorch() {
		if (preview.isPreviewing()) {
			torchPending = true;
		} else {
			applyTorch();
		}
	}

	/**
	 * One step of the focus loop: apply a pending torch change, or autofocus. Both paths end in
	 * onAutoFocus, which schedules the next step.
	 */
	public void runScanCycle() {
		if (shouldToggleTorch()) {
			applyTorch();
		} else {
			autoFocusFrame();
		}
	}

	public boolean supportsTorch() {
		boolean supported = false;

		if (null != camera) {
			List<String> modes = camera.getParameters().getSupportedFlashModes();
			if (null != modes) {
				supported = modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}

		return supported;
	}

	private boolean shouldToggleTorch() {
		return supportsTorch() && !focusing && torchPending;
	}

	private void applyTorch() {
		if ((null != camera) && supportsTorch()) {
			torchPending = false;

			Camera.Parameters params = camera.getParameters();
			// torchOn flips before the parameters are sent, so it holds the requested mode.
			torchOn = !torchOn;

			if (torchOn) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(params);
			callback.torchToggled(torchOn);
		}

		autoFocusFrame();
	}

	/**
	 * Without autofocus, onAutoFocus is called directly so the loop keeps running.
	 */
	private void autoFocusFrame() {
		if (null != preview) {
			if (preview.supportsAutoFocus()) {
				focusing = true;
				camera.autoFocus(this);
			} else {
				onAutoFocus(false, camera);
			}			
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		focusing = false;
        // Arrives as runScanCycle 1500 ms later.
        Message continuePreview = handler.obtainMessage(4);
        handler.sendMessageDelayed(continuePreview, 1500);
	}

	/**
	 * what 3 quits the decode thread's looper; join then blocks until it ends. If interrupted,
	 * decodeThread stays set.
	 */
	public void stopDecoding() {
		this.scanning = false;
		
		if (null != decodeThread) {
			Message message = Message.obtain(decodeThread.getHandler(), 3);
			message.sendToTarget();
			try {
				decodeThread.join();
				decodeThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first result after start is passed on; stopDecoding clears scanning, so results
	 * still queued are dropped.
	 */
	public void handleResult(String scanResult) {
		if (scanning) {
			stopDecoding();  
			callback.handleDecode(scanResult);
		}
	}

	/**
	 * The callback is one-shot, so each frame must be requested again, which ScannerHandler does
	 * on what 2 or 5.
	 */
	public void requestPreviewFrame() {
		if ((null != camera) && scanning) {
			try {
				camera.setOneShotPreviewCallback(this);	
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}		
	}

	public interface BarcodeScannerCallback {
		
		/**
		 * @param scanResult VIN or other data scanned by the device
		 */
		public void handleDecode(String scanResult);
		
		/**
		 * @param flashOn True if the flash is shining
		 */
		public void torchToggled(boolean flashOn);
		
		/**
		 * @param id The resource ID of a layout to inflate and add
		 */
		public void addLayout(int id);
		
		/**
		 * @return True if the device has camera flash and it can be toggled on and off
		 */
		public boolean hasTorch();
		
		/**
		 * Turn on the back camera and scan for barcodes.
		 */
		public void startScan();
		
		/**
		 * Turn off the camera and stop scanning for barcodes.
		 */
		public void stopScan();
		
		/**
		 * @param view Just to ensure that this is called in response to an event
		 * on a view that is in operation.
		 */
		public void toggleTorch(View view);
		
		/**
		 * Generate haptic feedback in response to an event.
		 */
		public void vibrate();
		
		/**
		 * Play a sound, presumably in response to an event.
		 * @param id Play this resource.
		 */
		public void setSound(int id);
		
	}

}
