package com.jaldaren.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.JVolley;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.Utils;

/**
 * Base page. Subclasses build their view in initView, which runs once per instance, the first
 * time onCreateView is called; later calls return the same view.
 */
public class FragmentBase extends Fragment implements View.OnClickListener {

	public View contentView;
	/**
	 * The host activity, set in onAttach, so it is there before onCreateView.
	 */
	public Context context;
	public TitleView titleView;
	private ProgressDialog progressDialog;
	private boolean isInit = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isInit) {
			isInit = true;
			initView();
		} else if (contentView != null && contentView.getParent() != null) {
			// A pager that recreates the page hands back the view it built before, so it is
			// detached from its old parent first.
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	public void initView() {

	}

	/**
	 * Inflates the layout into contentView with the activity's inflater, so tags such as
	 * <fragment> go to the activity's FragmentManager.
	 */
	public void setContentView(int layoutResId) {
		contentView = getActivity().getLayoutInflater().inflate(layoutResId, null);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The request tag: the class's simple name, e.g. "FragmentBoard3".
	 */
	public String getTAG() {
		return getClass().getSimpleName();
	}

	public void showErrorMsg(String error) {
		String str = Utils.getErrorMsg(getActivity(), error);
		// If no message is found for the error, a generic retry message is shown.
		if (str == null) {
			str = "访问失败，请重试";
		}
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A single dialog is created once and reused.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage("正在处理...");
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog was ever shown.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Started through this fragment, so the result reaches its onActivityResult.
	 */
	public void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(extras);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Called when the page's tab is selected.
	 */
	public void onRefresh() {

	}

	/**
	 * Called when another tab is selected.
	 */
	public void onLeavePage() {

	}

	/**
	 * Edit mode on.
	 */
	public void onEdit() {

	}

	/**
	 * Edit mode done: changes are sent.
	 */
	public void onFinish() {

	}

	/**
	 * Edit mode left without sending.
	 */
	public void onCancle() {

	}

	/**
	 * New data loaded by the host activity.
	 */
	public void onRefreshData(Object object) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels queued requests that carry this fragment's tag.
		JVolley.getInstance(context).cancelFromRequestQueue(getTAG());
	}

}
