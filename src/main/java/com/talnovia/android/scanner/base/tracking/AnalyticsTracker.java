/*
 * Logs two upgrade-ad events to Firebase Analytics: one when the ad is shown and one when the user
 * clicks through to the upgrade page. Each method fetches the FirebaseAnalytics instance for the
 * given context and logs a SELECT_CONTENT event. The event's item id, item name and content type
 * all carry the same fixed label. The methods share no state apart from the two label constants.
 */
package com.talnovia.android.scanner.base.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
	
	/**
	 * The label that fills all three bundle parameters, so the two events can be told apart only
	 * by this text.
	 */
	private static String ShowedUpgradeAdKey = "Showed Upgrade Ad";
	private static String ClickedUpgradeAdKey = "Clicked Upgrade";
	
	
	 public static void trackAdShownToUser(Context callingActivity) {
		 FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(callingActivity);
		 Bundle bundle = new Bundle();
		 bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ShowedUpgradeAdKey);
		 bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ShowedUpgradeAdKey);
		 bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ShowedUpgradeAdKey);
		 mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
     }

        /*
        * User clicked the upgrade page via the upgrade ad
        */
	 public static void trackAdClickedByUser(Context callingActivity) {
		 FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(callingActivity);
		 Bundle bundle = new Bundle();
		 bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ClickedUpgradeAdKey);
		 bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ClickedUpgradeAdKey);
		 bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ClickedUpgradeAdKey);
		 mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
     }
}
