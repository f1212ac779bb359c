package com.jaldaren.utile;

import android.os.Bundle;

/**
 * A Bundle whose put methods return this, so extras can be built in one expression.
 */
public class JBundle {

	private Bundle bundle = new Bundle();

	public JBundle putInt(String key, int value) {
		bundle.putInt(key, value);
		return this;
	}

	public JBundle putString(String key, String value) {
		bundle.putString(key, value);
		return this;
	}

	/**
	 * The Bundle built so far (the same instance on every call).
	 */
	public Bundle get() {
		return bundle;
	}

}
