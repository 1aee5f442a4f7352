/*
 * Holds a scanner's host context and activity, which are fixed, and a scanner reference that can
 * be replaced.
 */
package com.talnovia.android.scanner.library;

import android.app.Activity;
import android.content.Context;

/**
 * Ties a scanner to the context and activity that host it. A host that builds a new scanner on
 * resume hands it on with setScanner.
 */
final class ScannerSession {

	private final Context context;
	private final Activity activity;
	private BarcodeScanner scanner;


	ScannerSession(Context context, BarcodeScanner scanner, Activity activity) {
		this.context = context;
		this.scanner = scanner;
		this.activity = activity;
	}


	void setScanner(BarcodeScanner scanner) {
		this.scanner = scanner;
	}


}
