package com.jaldaren.utile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an image from the camera or the media library. The caller starts the pick here and hands
 * its onActivityResult to ActivityResult, which reports through OnImageAcquire: the image saved
 * as a file in the cache folder, and as a Bitmap.
 */
public class ImageAcquire {

	/**
	 * Request codes of the two picks. Not 1, which screens use for their own results.
	 */
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_MEDIA = 1002;
	/**
	 * Each image replaces the one before.
	 */
	private static final String FILE_NAME = "image_acquire.jpg";

	private OnImageAcquire onImageAcquire;
	private Activity activity;

	public ImageAcquire() {
	}

	/**
	 * For getPicByCamera(Activity) and getPicByMedia(Activity), which report to this listener.
	 */
	public ImageAcquire(OnImageAcquire onImageAcquire) {
		this.onImageAcquire = onImageAcquire;
	}

	/**
	 * Asks "camera or media library?" and opens the one chosen; the result comes back to activity.
	 */
	public void choose(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("请选择照片获取方式").setNegativeButton("照相机", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPicByCamera(activity);
			}
		}).setPositiveButton("媒体库", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPicByMedia(activity);
			}
		}).show();
	}

	/**
	 * Opens the camera; the result comes back to activity.
	 */
	public void getPicByCamera(Activity activity) {
		this.activity = activity;
		activity.startActivityForResult(getCameraIntent(), REQUEST_CAMERA);
	}

	/**
	 * Opens the media library; the result comes back to activity.
	 */
	public void getPicByMedia(Activity activity) {
		this.activity = activity;
		activity.startActivityForResult(getMediaIntent(), REQUEST_MEDIA);
	}

	/**
	 * Opens the camera from fragment, so the result comes back to the fragment's onActivityResult,
	 * and reports to onImageAcquire.
	 */
	public void getPicByCamera(Activity activity, Fragment fragment, OnImageAcquire onImageAcquire) {
		this.activity = activity;
		this.onImageAcquire = onImageAcquire;
		fragment.startActivityForResult(getCameraIntent(), REQUEST_CAMERA);
	}

	/**
	 * Opens the media library from fragment, like getPicByCamera(Activity, Fragment,
	 * OnImageAcquire).
	 */
	public void getPicByMedia(Activity activity, Fragment fragment, OnImageAcquire onImageAcquire) {
		this.activity = activity;
		this.onImageAcquire = onImageAcquire;
		fragment.startActivityForResult(getMediaIntent(), REQUEST_MEDIA);
	}

	private Intent getCameraIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	private Intent getMediaIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Handles a result of one of the picks; results of other request codes are ignored. A
	 * cancelled pick calls Cancle. The camera's picture comes back as the "data" Bitmap extra and
	 * is saved as JPEG; the picked file is copied and decoded.
	 */
	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_MEDIA) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			onImageAcquire.Cancle();
			return;
		}
		File file = new File(activity.getCacheDir(), FILE_NAME);
		try {
			Bitmap bitmap;
			if (requestCode == REQUEST_CAMERA) {
				bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap == null) {
					onImageAcquire.LoadFail("没有获取到照片");
					return;
				}
				OutputStream outputStream = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				} finally {
					outputStream.close();
				}
			} else {
				Uri uri = data == null ? null : data.getData();
				if (uri == null) {
					onImageAcquire.LoadFail("没有获取到图片");
					return;
				}
				copy(uri, file);
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					onImageAcquire.LoadFail("图片无法解析");
					return;
				}
			}
			onImageAcquire.LoadOk(file, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			onImageAcquire.LoadFail(e.getMessage());
		}
	}

	private void copy(Uri uri, File file) throws IOException {
		InputStream inputStream = activity.getContentResolver().openInputStream(uri);
		if (inputStream == null) {
			throw new IOException("Cannot open " + uri);
		}
		try {
			OutputStream outputStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				}
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Outcome of a pick: LoadOk with the image, LoadFail with a reason, or Cancle.
	 */
	public interface OnImageAcquire {
		void LoadOk(File file, Bitmap bitmap);

		void LoadFail(String err);

		void Cancle();
	}

}
