/*
 * Real-name certification form: the user enters a name and an ID number and may pick a header
 * photo. Picking goes through ImageAcquire: a click on the header calls choose, onActivityResult
 * hands results back to it, and it reports through LoadOk, LoadFail or Cancle. Submit needs both
 * fields non-empty. If no photo was picked, it first writes the default header drawable to a cache
 * file, then sends all three with realNameCheck. On success it saves the returned avatar and the
 * ID number into the stored user info, broadcasts "com.pengyou.activitycertification" and
 * finishes, opening ActivityMain first when isFirst is set.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.ImageAcquire;
import com.jaldaren.utile.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCertification extends ActivityBase implements ImageAcquire.OnImageAcquire {

	private EditText editText_card, editText_realname;// 身份证号
	private CircularImage imageButton_header;
	private File fileHeader;
	private boolean isFirst = false;
	private ImageAcquire imageAcquire;

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_certification);
		titleView = new TitleView(getActivity(), this);
		// isFirst adds a skip button and opens ActivityMain after success. The starting intent
		// must carry extras, since they are read without a null check.
		isFirst = getIntent().getExtras().getBoolean("isFirst", false);
		if (isFirst) {
			titleView.setTextRight("跳过", "2");
		}
		titleView.setTitle("实名认证");
		titleView.isBack(true);
		editText_card = (EditText) this
				.findViewById(R.id.edittext_certification_card);
		editText_realname = (EditText) this
				.findViewById(R.id.edittext_certification_realname);
		imageButton_header = (CircularImage) this
				.findViewById(R.id.imagebutton_certification_header);
		imageButton_header.setOnClickListener(this);
		imageAcquire = new ImageAcquire(this);
		((Button) this.findViewById(R.id.button_certification_submit))
				.setOnClickListener(this);
	}

	/**
	 * 修改个人用户信息
	 */
	private void updataUserInfo(final String realname, final String idno) {
		this.showProgressDialog();
		final String token = Utils.getEntityUserInfo(getActivity()).token;
		// The stored photo check ("2" under review) tells which success toast shows; it may be
		// unset.
		final String isRankCheck = Utils.getEntityUserInfo(getActivity()).is_rank_check;
		JApi.getInstance(getActivity()).realNameCheck(token, realname, idno,
				fileHeader, getTAG(), new OnResponse<String>() {
					@Override
					public void responseOk(String temp, int total) {
						// The server took the certification, so no failure is shown here.
						if ("2".equals(isRankCheck)) {
							Toast.makeText(getActivity(), "已提交，审核中",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "认证成功",
									Toast.LENGTH_SHORT).show();
						}
						EntityUserInfo entityUserInfo = Utils
								.getEntityUserInfo(getActivity());
						// The server's reply string is stored as the user's avatar.
						entityUserInfo.avatar = temp;
						entityUserInfo.idno = idno;
						// Writing the info back lets later reads of the stored user info see the
						// new avatar and ID number.
						Utils.putEntityUserInfo(getActivity(), entityUserInfo);
						if (isFirst)
							startActivity(ActivityMain.class);
						sendBroadcast(new Intent("com.pengyou.activitycertification"));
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
		case R.id.button_certification_submit:
			String realname = editText_realname.getText().toString();
			String idno = editText_card.getText().toString();
			if ("".equals(realname)) {
				Toast.makeText(getActivity(), "真实姓名不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if ("".equals(idno)) {
				Toast.makeText(getActivity(), "身份证号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The default header stands in whenever no photo has been picked, so a photo is
				// always sent.
				if (fileHeader == null) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.pic_header_default);
					// The file goes to a JVolley folder under the cache directory. If that folder
					// cannot be opened for writing, the error is only printed and fileHeader still
					// names the file.
					File file = new File(this.getCacheDir().getPath()
							+ "/JVolley/", "pic_header_default.png");
					// The old copy is removed so that the default is written fresh each time.
					if (file.exists())
						file.delete();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						// PNG is lossless, so the quality value 90 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Kept in the field, so a later submit sends this file again unless a picked
					// photo replaces it.
					fileHeader = file;
				}
				updataUserInfo(realname, idno);
			}
			break;
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.textview_title_right:
			startActivity(ActivityMain.class);
			this.finish();
			break;
		case R.id.imagebutton_certification_header:
			imageAcquire.choose(getActivity());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to imageAcquire; nothing here filters by request code.
		imageAcquire.ActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		// A newly picked photo replaces any earlier one or the default.
		fileHeader = file;
		imageButton_header.setImageBitmap(bitmap);
	}

	@Override
	public void LoadFail(String err) {
		Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelling keeps the photo picked before, or the default.
	 */
	@Override
	public void Cancle() {
	}
}
