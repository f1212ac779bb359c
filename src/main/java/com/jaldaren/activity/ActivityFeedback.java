/*
 * Collects written feedback and lets the user attach a picture from the camera or the media
 * library. onClick rejects empty text and otherwise calls uploadFeed, which posts the text with
 * the user token. The image button opens a chooser that starts ImageAcquire. The picked image
 * comes back through onActivityResult, goes to ImageAcquire.ActivityResult, and ends in LoadOk,
 * LoadFail or Cancle on this activity.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.ImageAcquire;
import com.jaldaren.utile.Utils;

import java.io.File;

public class ActivityFeedback extends ActivityBase implements ImageAcquire.OnImageAcquire {
	private EditText editText_input;
	private ImageButton imageButton;
	private ImageAcquire imageAcquire;
	/**
	 * The last picture delivered by LoadOk; it is replaced on each successful pick.
	 */
	private File feedImage;

	@Override
	public void initView() {
		setContentView(R.layout.activity_feedback);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("意见反馈");
		titleView.isBack(true);
		// This activity is passed as the OnImageAcquire receiver, so LoadOk, LoadFail and Cancle
		// below are called back by this object.
		imageAcquire = new ImageAcquire(this);
		editText_input = (EditText) findViewById(R.id.edittext_feedback_input);
		imageButton = (ImageButton) findViewById(R.id.imagebutton_feedback);
		((Button) findViewById(R.id.button_feedback)).setOnClickListener(this);
		imageButton.setOnClickListener(this);
	}

	private void uploadFeed(String feed) {
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// sex, age and title are sent as empty strings, so only the token and the feedback text
		// carry content.
		String sex = "";
		String age = "";
		String title = "";
		// Failure dismisses the dialog so the user can retry; success finishes the activity
		// instead.
		showProgressDialog();
		JApi.getInstance(getActivity()).FeedBack(token, sex, age, title, feed, getTAG(), new OnResponse<String>() {

			@Override
			public void responseOk(String temp, int total) {
				Toast.makeText(getActivity(), "意见反馈提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_feedback:
			String feed = editText_input.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces is still
			// uploaded.
			if ("".equals(feed)) {
				Toast.makeText(getActivity(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				uploadFeed(feed);
			}
			break;

		case R.id.imagebutton_feedback:
			// The dialog only starts acquisition: "camera" is the negative button and "media
			// library" the positive one. The image arrives later through onActivityResult.
			new AlertDialog.Builder(getActivity()).setMessage("请选择照片获取方式").setNegativeButton("照相机", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					imageAcquire.getPicByCamera(getActivity());
				}
			}).setPositiveButton("媒体库", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					imageAcquire.getPicByMedia(getActivity());
				}
			}).show();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed over unfiltered, so any matching of request codes happens inside
		// ImageAcquire.
		imageAcquire.ActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		feedImage = file;
		imageButton.setImageBitmap(bitmap);
	}

	@Override
	public void LoadFail(String err) {
		// The err text is not shown; the user sees only a generic failure toast.
		Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void Cancle() {

	}
}
