/*
 * Start only logs; unlike the real Crashlytics, it installs no crash handler.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which is not served: start only notes that it ran.
 */
public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "start " + context.getPackageName());
	}
}
