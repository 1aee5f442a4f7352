/*
 * checkKey builds the request address on the calling thread and fetches keys on a new background
 * thread with requestKeys. It posts the result to the main looper, where setKeys records it and
 * tells the listener. This object is also the LicenseState handed out, so readers see null keys
 * and Unknown validity until the answer arrives.
 */
package com.talnovia.android.scanner.library.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.talnovia.android.scanner.library.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the SDK's licence server (the LicenseServer setting) about this app, off the main thread.
 * An answer of 200 with a region key and a licence key, one Base64 line each, makes the licence
 * Valid; any other answer is a refusal and makes it Invalid; no answer leaves it Unknown.
 */
public class LicenseKeyChecker implements LicenseState {

	private static final int TIMEOUT = 10000;  // in ms

	private final Context context;
	private final KeyCheckerListener listener;
	/**
	 * The keys are volatile because setKeys writes them on the main thread while a LicenseState is
	 * also handed to the decode thread's FrameHandler.
	 */
	private volatile byte[] regionKey;
	private volatile byte[] licenseKey;
	/**
	 * Written only in setKeys on the main thread. It stays Unknown until then, so needsAttribution
	 * is true before any answer.
	 */
	private Validity validity;

	public LicenseKeyChecker(Context context, KeyCheckerListener listener) {
		this.context = context;
		this.listener = listener;
		validity = Validity.Unknown;
	}

	@Override
	public byte[] getRegionKey() {
		return regionKey;
	}

	@Override
	public byte[] getLicenseKey() {
		return licenseKey;
	}

	/**
	 * The SDK attribution shows unless a valid licence is held.
	 */
	public boolean needsAttribution() {
		return validity != Validity.Valid;
	}

	/**
	 * The listener hears the result on the main thread.
	 */
	public void checkKey() {
		// The package name is URI-encoded so it stays a single query value.
		final String address = context.getString(R.string.LicenseServer) + "?app=" + Uri.encode(context.getPackageName());
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[][] keys = requestKeys(address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						setKeys(keys);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the region and licence keys, an empty array on a refusal, or null when no server
	 * answers.
	 */
	private static byte[][] requestKeys(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// Any status other than 200, such as 403 or 500, becomes an empty array, which
					// setKeys treats as a refusal.
					return new byte[0][];
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String region = reader.readLine();
				String license = reader.readLine();
				// Fewer than two lines is also a refusal. Lines after the second are ignored.
				if ((region == null) || (license == null)) {
					return new byte[0][];
				}
				return new byte[][] { Base64.decode(region, Base64.DEFAULT), Base64.decode(license, Base64.DEFAULT) };
			} finally {
				// Runs on every return path, refusals included.
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed connect or read, or a timeout of 10 s on either, returns null, which
			// setKeys maps to Unknown rather than Invalid.
			return null;
		}
	}

	private void setKeys(byte[][] keys) {
		if (null == keys) {
			validity = Validity.Unknown;
		} else if (2 == keys.length) {
			regionKey = keys[0];
			licenseKey = keys[1];
			validity = Validity.Valid;
		} else {
			validity = Validity.Invalid;
		}
		listener.statusChanged(this, validity);
	}

}
