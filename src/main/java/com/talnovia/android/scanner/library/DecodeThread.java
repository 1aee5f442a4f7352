/*
 * Runs a thread with its own Looper and builds a FrameHandler on it, passing the scanner, licence
 * state and format through. Other threads reach the handler through getHandler, which blocks on a
 * one-shot latch until run has built it.
 */
package com.talnovia.android.scanner.library;

import android.os.Looper;

import com.talnovia.android.scanner.library.service.LicenseState;

import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: a Looper of its own running a FrameHandler, until what 3 quits it.
 */
final class DecodeThread extends Thread {

	private final BarcodeScanner scanner;
	private final LicenseState licenseState;
	private final int format;
	private final CountDownLatch handlerReady;
	private FrameHandler handler;


	DecodeThread(BarcodeScanner scanner, LicenseState licenseState, int format) {
		this.scanner = scanner;
		this.licenseState = licenseState;
		this.format = format;
		handlerReady = new CountDownLatch(1);
	}


	/**
	 * Waits until the thread has made its handler, so it may be called right after start.
	 */
	FrameHandler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}


	@Override
	public void run() {
		Looper.prepare();
		handler = new FrameHandler(scanner, licenseState, format);
		// The latch is counted down only after the handler is assigned, so getHandler's callers
		// see the field set. loop then holds this thread until the Looper quits.
		handlerReady.countDown();
		Looper.loop();
	}


}
