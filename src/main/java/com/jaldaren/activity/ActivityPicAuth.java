package com.jaldaren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.ImageAcquire;
import com.jaldaren.utile.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Photo check: the ID card held in hand, its front and its back, each picked from the camera or
 * the media library, go to the server together. The check is then under review ("2"), which the
 * stored user and the user centre (by broadcast) learn.
 */
public class ActivityPicAuth extends ActivityBase implements ImageAcquire.OnImageAcquire {
	private static final int[] BUTTONS = { R.id.imagebutton_pic_auth_inhand, R.id.imagebutton_pic_auth_front,
			R.id.imagebutton_pic_auth_back };
	private ImageAcquire imageAcquire;
	/** The button whose photo is being picked. */
	private ImageButton picking;
	/** The picked photos by button id. */
	private HashMap<Integer, File> photos = new HashMap<Integer, File>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_pic_auth);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("照片认证");
		titleView.isBack(true);
		imageAcquire = new ImageAcquire(this);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.button_pic_auth_submit).setOnClickListener(this);
	}

	private void submit() {
		// The first missing photo is named by its button's description.
		for (int id : BUTTONS) {
			if (photos.get(id) == null) {
				Toast.makeText(getActivity(), "请上传" + findViewById(id).getContentDescription(), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).picAuth(token, photos.get(BUTTONS[0]), photos.get(BUTTONS[1]), photos.get(BUTTONS[2]),
				getTAG(), new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						EntityUserInfo entityUserInfo = Utils.getEntityUserInfo(getActivity());
						entityUserInfo.is_rank_check = "2";
						Utils.updataEntityUserInfo(getActivity(), entityUserInfo);
						Toast.makeText(getActivity(), "已提交，审核中", Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("com.pengyou.acititipicqnth"));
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
		case R.id.button_pic_auth_submit:
			submit();
			break;
		case R.id.imagebutton_pic_auth_inhand:
		case R.id.imagebutton_pic_auth_front:
		case R.id.imagebutton_pic_auth_back:
			picking = (ImageButton) v;
			imageAcquire.choose(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		imageAcquire.ActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		// ImageAcquire writes every pick to the same file, so each photo moves to one of its own.
		File photo = new File(getCacheDir(), "pic_auth_" + picking.getId() + ".jpg");
		file.renameTo(photo);
		photos.put(picking.getId(), photo);
		picking.setImageBitmap(bitmap);
	}

	@Override
	public void LoadFail(String err) {
		Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelling keeps the photo picked before.
	 */
	@Override
	public void Cancle() {
	}
}
