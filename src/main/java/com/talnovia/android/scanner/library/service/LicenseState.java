/*
 * Read-only view of the licence outcome: the possible validity values and the two decoded keys
 * that a checker fills in.
 */
package com.talnovia.android.scanner.library.service;

/**
 * What the licence check found. Both keys are null unless the licence is valid.
 */
public interface LicenseState {

	public enum Validity { Valid, Invalid, Unknown }

	public byte[] getRegionKey();

	public byte[] getLicenseKey();

}
