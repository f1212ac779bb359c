package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no package registry serves. It has
 * only the members the app calls; they do nothing, and nothing is recorded or sent anywhere.
 */
public class MobclickAgent {

	/**
	 * The app turns the SDK's automatic activity timing off (ActivityLoading).
	 */
	public static void openActivityDurationTrack(boolean enabled) {
	}

	/**
	 * A screen came to the front (ActivityBase.onResume).
	 */
	public static void onResume(Context context) {
	}

	/**
	 * A screen left the front (ActivityBase.onPause).
	 */
	public static void onPause(Context context) {
	}

}
