package com.jaldaren;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

/**
 * The app. It keeps the open screens (ActivityBase adds each one) so exit can close them all, and
 * starts JPush.
 */
public class JApplication extends Application {

	private static JApplication instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * The running application, set in onCreate.
	 */
	public static JApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.init(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every activity held and forgets them.
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

}
