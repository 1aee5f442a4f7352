package com.talnovia.android.scanner.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen scanner host; subclasses supply handleDecode. The scanner is released in onPause and
 * rebuilt on the next resume.
 */
public abstract class ScannerActivity extends Activity implements BarcodeScanner.BarcodeScannerCallback {
	
	private BarcodeScanner scanner;
	private FrameLayout container;
	private ScannerSession session;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		container = new FrameLayout(this);
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(container);
		
		// Set up barcode scanner.
		scanner = new BarcodeScanner(this, container, this);
		session = new ScannerSession(this, scanner, this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume reuses the scanner from onCreate; later ones need a new one, because
		// onPause dropped it.
		if (null == scanner) {
			scanner = new BarcodeScanner(this, container, this);
			session.setScanner(scanner);
		}

		// Starts the decode thread and the scan cycle before the preview starts.
		setFormat(17);
		scanner.startPreview();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// After this, scanner is null, which is why the callbacks below check it.
		scanner.release();
		scanner = null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void startScan() {
		if (scanner != null) {
			scanner.start();
		}
	}


	@Override
	public void stopScan() {
		if (scanner != null) {
			scanner.stopDecoding();
		}
	}
	

	/**
	 * Set the symbologies we wish to scan for.
	 * 
	 * @param format Whatever symbologies desired
	 */
	public void setFormat(int format) {
		if (scanner != null) {
			scanner.setFormat(format);
		}
	}


	/**
	 * Float a new interface (action bar, etc.) forward, in front of the camera view.
	 * 
	 * @param id Create the view described by this layout resource
	 */
	@Override
	public void addLayout(int id) {
		if (scanner != null) {
			scanner.inflateLayout(id);
		}
	}
	
	
	/**
	 * Enable or disable the phone light flash for illuminating photos.
	 * 
	 * @param button Just for the sake of ensuring called in response to action
	 */
	@Override
	public void toggleTorch(View button) {
		if (scanner != null) {
			scanner.toggleTorch();
		}
	}


	/**
	 * Pay attention to an event with haptic feedback.
	 */
	@Override
	public void vibrate() {
		Utility.vibrate(this);
	}


	/**
	 * See if the current device is capable of turning on the camera's
	 * flashlight.
	 * @return True if there's a flash and it can be toggled
	 */
	@Override
	public boolean hasTorch() {
		// False while paused.
		return (scanner == null) ? false : scanner.supportsTorch();
	}
	
	
	/**
	 * After a successful VIN scan
	 * @param result The scanned VIN
	 */
	@Override
	public abstract void handleDecode(String result);
	

	@Override
	public void torchToggled(boolean isOn) { }
	

	@Override
	public void setSound(int id) {
		Utility.setSound(this, id);
	}


	@Deprecated
	public void setSDKKey(String key) { }

}
