package com.talnovia.android.scanner.library;

import android.os.Handler;
import android.os.Message;

/**
 * Turns message codes into scanner calls on the thread that created it: 1 delivers a result, 2 and
 * 5 request another frame, and 4 runs the torch and focus cycle.
 */
final class ScannerHandler extends Handler {

	private final BarcodeScanner scanner;


	ScannerHandler(BarcodeScanner scanner) {
		this.scanner = scanner;
	}
	

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			scanner.handleResult((String) msg.obj);
			break;
		case 2:
			scanner.requestPreviewFrame();
			break;
		case 4:
			scanner.runScanCycle();
			break;
		case 5:
			scanner.requestPreviewFrame();
			break;
		}
	}

	
}
