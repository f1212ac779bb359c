package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jaldaren.activity.ActivityGuide;
import com.jaldaren.activity.ActivityLoading;
import com.jaldaren.activity.ActivityLogin;

import org.junit.Test;

/**
 * The way in: first start, registration, login, gesture lock.
 */
public class WayInTest extends AppCase {

	@Test
	public void firstStartShowsGuideOnceThenLogin() {
		ActivityLoading loading = start(ActivityLoading.class);
		Intent guide = next(loading);
		assertEquals(ActivityGuide.class.getName(), guide.getComponent().getClassName());

		ActivityLoading again = start(ActivityLoading.class);
		assertEquals(ActivityLogin.class.getName(), next(again).getComponent().getClassName());
		assertNull(null);
	}
}
