/*
 * Shows the scanner as a fragment inside its own full-size FrameLayout. Each resume creates a new
 * BarcodeScanner, starts decoding for format 17 and the camera preview, and hands that scanner to
 * the session. Each pause releases the scanner and clears the field. The callback methods check
 * for a null scanner because it is absent between a pause and the next resume.
 */
package com.talnovia.android.scanner.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Display a camera view that allows you to scan VINs.
 */
public class ScannerFragment extends Fragment implements BarcodeScanner.BarcodeScannerCallback {

	private ScannerSession session;
	private BarcodeScanner scanner;
	private FrameLayout container;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = new FrameLayout(getActivity().getBaseContext());
		this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// On first creation scanner is still null here, because only startScanner assigns it and
		// passes it on through setScanner.
		session = new ScannerSession(getContext(), scanner, getActivity());
		return this.container;
	}


	@Override
	public void onResume() {
		super.onResume();
		startScanner();
	}
	

	private void startScanner() {
		scanner = new BarcodeScanner(getActivity(), container, this);
		// setFormat stops any decode thread, starts a new one for this format and calls start,
		// which begins the focus and frame-request cycle.
		scanner.setFormat(17);
		scanner.startPreview();
		session.setScanner(scanner);		
	}


	@Override
	public void onPause() {
		super.onPause();
		// This relies on onResume having created a scanner; the field is nulled so the callbacks
		// ignore calls until the next resume.
		scanner.release();
		scanner = null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void handleDecode(String result) {}


	@Override
	public void torchToggled(boolean isOn) { }


	@Override
	public boolean hasTorch() {
		return (scanner == null) ? false : scanner.supportsTorch();
	}
	
	
	/**
	 * Start scanning.
	 */
	@Override
	public void startScan() {
		if (scanner != null) {
			scanner.start();
		}
	}
	
	
	/**
	 * Stop scanning.
	 */
	@Override
	public void stopScan() {
		if (scanner != null) {
			scanner.stopDecoding();
		}
	}
	

	@Override
	public void vibrate() {
		Utility.vibrate(getActivity());
	}


	@Override
	public void setSound(int id) {
		Utility.setSound(getActivity(), id);
	}


	@Override
	public void addLayout(int id) {
		if (scanner != null) {
			scanner.inflateLayout(id);
		}
	}


	@Override
	public void toggleTorch(View button) {
		if (scanner != null) {
			scanner.toggleTorch();
		}
	}


}
