package com.jaldaren;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaren.activity.ActivityLoading;

import org.junit.Test;

/**
 * Starts the app as a first start would: the server replacement runs, ActivityLoading is launched,
 * and the screen it lands on is printed with the texts it shows. Run it with the README's start
 * command.
 */
public class StartExample extends AppCase {

	@Test
	public void firstStart() {
		Activity loading = start(ActivityLoading.class);
		Intent intent = next(loading);
		Activity screen = start(classOf(intent), intent);
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Landed on " + screen.getClass().getSimpleName() + texts);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
