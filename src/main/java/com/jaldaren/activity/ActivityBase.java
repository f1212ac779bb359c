/*
 * Base activity for the app's screens. onCreate registers the activity with JApplication, then
 * calls initView, where subclasses set their layout and views. It keeps one lazily created
 * progress dialog, turns error strings into toasts through Utils, and routes the back key to
 * keyBack so subclasses can change back behaviour. It also offers shortcuts to start activities by
 * class and to read typed extras from a cached launch bundle. On stop and destroy it passes the
 * activity tag to JVolley, and it reports resume and pause to MobclickAgent.
 */
package com.jaldaren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.JVolley;
import com.jaldaren.JApplication;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityBase extends FragmentActivity implements View.OnClickListener {

	/**
	 * The empty string means the tag is not computed yet; getTAG fills it on first use.
	 */
	private String TAG = "";
	public Context context;
	public TitleView titleView;
	private ProgressDialog progressDialog;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so context is non-null even in code reached during the
		// platform's onCreate.
		context = this;
		super.onCreate(savedInstanceState);
		JApplication.getInstance().addActivity(getActivity());
		// Runs after super.onCreate and registration; no layout is set here, so subclasses call
		// setContentView inside initView.
		initView();
	}

	public void initView() {

	}

	@Override
	public void onClick(View v) {

	}

	public void showProgressDialog() {
		showProgressDialog("正在处理...");
	}

	/**
	 * One dialog instance is reused, and a later call replaces the message and shows it again.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Does nothing if showProgressDialog was never called.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showErrorMsg(String error) {
		String str = Utils.getErrorMsg(getActivity(), error);
		// A null from Utils.getErrorMsg falls back to a generic retry message.
		if (str == null) {
			str = "访问失败，请重试";
		}
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyBack();
			// Returning true consumes the back key, so the framework's default back handling does
			// not also run; keyBack alone decides.
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * By default this only finishes; subclasses override it to change what back does.
	 */
	public void keyBack() {
		finish();
	}

	/**
	 * The tag is computed once from toString and cached. Example:
	 * "com.jaldaren.activity.ActivityAbout@41a2b3" gives "ActivityAbout". An overridden toString
	 * without "." and "@" breaks this.
	 */
	public String getTAG() {
		if ("".equals(TAG)) {
			String className = this.toString();
			int first = className.lastIndexOf(".");
			int last = className.indexOf("@");
			TAG = className.substring(first + 1, last);
		}
		return TAG;
	}

	public ActivityBase getActivity() {
		return this;
	}

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		// The Intent argument selects the framework's startActivity(Intent), not this Class
		// overload.
		this.startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		this.startActivityForResult(intent, requestCode);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(extras);
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, Bundle extras,
			int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(extras);
		startActivityForResult(intent, requestCode);
	}

	public Bundle getBundle() {
		if (bundle == null) {
			// Read once from the launching intent and cached, so later setIntent calls are not
			// seen. Without extras an empty Bundle is used, so the getters below never hit a null
			// bundle.
			bundle = getIntent().getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
		}
		return bundle;
	}

	/**
	 * For absent keys the primitive getters return Bundle defaults (false or 0), and the array,
	 * list, Serializable and String getters return null.
	 */
	public boolean getBoolean(String key) {
		return getBundle().getBoolean(key);
	}

	public boolean[] getBooleanArray(String key) {
		return getBundle().getBooleanArray(key);
	}

	public double getDouble(String key) {
		return getBundle().getDouble(key);
	}

	public double[] getDoubleArray(String key) {
		return getBundle().getDoubleArray(key);
	}

	public float getFloat(String key) {
		return getBundle().getFloat(key);
	}

	public float[] getFloatArray(String key) {
		return getBundle().getFloatArray(key);
	}

	public int getInt(String key) {
		return getBundle().getInt(key);
	}

	public int[] getIntArray(String key) {
		return getBundle().getIntArray(key);
	}

	public ArrayList<Integer> getIntegerArrayList(String key) {
		return getBundle().getIntegerArrayList(key);
	}

	public long getLong(String key) {
		return getBundle().getLong(key);
	}

	public long[] getLongArray(String key) {
		return getBundle().getLongArray(key);
	}

	public Serializable getSerializable(String key) {
		return getBundle().getSerializable(key);
	}

	public String getString(String key) {
		return getBundle().getString(key);
	}

	public String[] getStringArray(String key) {
		return getBundle().getStringArray(key);
	}

	public ArrayList<String> getStringArrayList(String key) {
		return getBundle().getStringArrayList(key);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JVolley.getInstance(this).cancelFromRequestQueue(getTAG());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs before onDestroy, so the same tag reaches cancelFromRequestQueue again when
		// the activity is destroyed.
		JVolley.getInstance(this).cancelFromRequestQueue(getTAG());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

}
