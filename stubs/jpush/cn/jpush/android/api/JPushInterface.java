package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Set;

/**
 * Stand-in for the JPush Android client's JPushInterface, which no package registry serves. It
 * has only the members the app calls; nothing is registered with a push service and no push
 * arrives. Whether push is stopped is kept in preferences of its own, as the client keeps it.
 */
public class JPushInterface {

	/**
	 * Starts the client (JApplication.onCreate). Does nothing here.
	 */
	public static void init(Context context) {
	}

	/**
	 * Sets the device's alias and tags. Here every call succeeds: the callback gets code 0 with the
	 * given alias and tags, posted to the calling thread's Looper, as the client answers later
	 * rather than inside this call.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * Stops push for the app until resumePush.
	 */
	public static void stopPush(Context context) {
		preferences(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		preferences(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return preferences(context).getBoolean("stopped", false);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}
}
