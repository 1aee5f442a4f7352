/*
 * Callback through which the licence check reports its outcome, together with the state that holds
 * the keys.
 */
package com.talnovia.android.scanner.library.service;

public interface KeyCheckerListener {

	/**
	 * Called on the main thread once the licence server has answered, or failed to.
	 */
	public void statusChanged(LicenseState checker, LicenseState.Validity status);

}
