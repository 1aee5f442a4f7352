/*
 * Gives scan feedback through two static helpers: a fixed-length vibration from the vibrator
 * service and a one-shot sound through MediaPlayer.
 */
package com.talnovia.android.scanner.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Haptic and sound feedback for scan events.
 */
final class Utility {

	/**
	 * The Robolectric tests expect exactly this 200 from a scan.
	 */
	private static final long VIBRATE_DURATION = 200L;  // in ms


	static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}


	/**
	 * Plays the sound resource once, then frees the player.
	 */
	static void setSound(Context context, int id) {
		MediaPlayer player = MediaPlayer.create(context, id);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing in the completion listener frees the player only after playback ends.
				// Nothing else keeps a reference to it.
				mp.release();
			}
		});
		player.start();
	}


}
