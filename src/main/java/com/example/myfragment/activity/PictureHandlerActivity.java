/*
 * Base for screens that need a picture. A subclass calls startAlbum or startCamera with the
 * ImageView the picture belongs to, and later gets a file path through resultPhotoPath.
 * onActivityResult routes each request code: album results go through albumPath, camera results
 * use cameraFile, and both then pass through photo. photo either starts a crop into cropFile or
 * returns the path at once. imageView, cameraFile and cropFile carry state from the request to its
 * result, so only one request may be pending at a time.
 */
package com.example.myfragment.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取图片：相册选择（startAlbum）或相机拍照（startCamera），按 getCrop() 决定是否裁剪，
 * 最后把图片文件的路径交给 resultPhotoPath。没有可以裁剪的程序时直接用原图。
 */
public abstract class PictureHandlerActivity extends BaseActivity {
	private static final int REQUEST_ALBUM = 101;
	private static final int REQUEST_CAMERA = 102;
	private static final int REQUEST_CROP = 103;

	private ImageView imageView;
	private File cameraFile;
	private File cropFile;

	/** 裁剪设置 */
	public static class Crop {
		/**
		 * False unless a subclass returns a Crop built with setCrop(true); setCrop returns this so
		 * the call can be chained.
		 */
		private boolean crop;

		public Crop setCrop(boolean crop) {
			this.crop = crop;
			return this;
		}
	}

	/** 默认不裁剪 */
	protected Crop getCrop() {
		return new Crop();
	}

	/** 拍照和裁剪的图片保存的目录 */
	protected abstract String getCameraAbsolutePath();

	/** 得到图片文件，iv 是 startAlbum/startCamera 传入的 ImageView */
	protected abstract void resultPhotoPath(ImageView iv, String photoPath);

	public void startAlbum(ImageView iv) {
		imageView = iv;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Falls back to ACTION_GET_CONTENT when no app handles ACTION_PICK on the image store.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void startCamera(ImageView iv) {
		imageView = iv;
		// The file is named before the camera starts so onActivityResult knows where to look.
		cameraFile = newFile("camera");
		Uri uri = Uri.fromFile(cameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 自己给出 ClipData，系统就不再把 file:// 地址换成媒体库的地址，相机直接写这个文件
		intent.setClipData(ClipData.newRawUri(null, uri));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from any of the three requests ends here, and resultPhotoPath is not
		// called.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null && data.getData() != null) {
				String path = albumPath(data.getData());
				if (path != null) {
					photo(path);
				}
			}
			break;
		case REQUEST_CAMERA:
			// length() is 0 for a missing file, so this also covers a camera that returned OK
			// without writing anything.
			if (cameraFile != null && cameraFile.length() > 0) {
				photo(cameraFile.getAbsolutePath());
			}
			break;
		case REQUEST_CROP:
			if (cropFile != null && cropFile.length() > 0) {
				resultPhotoPath(imageView, cropFile.getAbsolutePath());
			}
			break;
		}
	}

	// 需要裁剪就先裁剪，否则直接返回原图
	private void photo(String path) {
		if (getCrop().crop) {
			cropFile = newFile("crop");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			intent.putExtra("crop", "true");
			// aspectX and aspectY of 1 ask for a square crop. With return-data false and
			// EXTRA_OUTPUT set, the result is written to cropFile instead of coming back as a
			// bitmap in the Intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			// If no app can handle the crop intent, control falls through and the uncropped path
			// is delivered.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, REQUEST_CROP);
				return;
			}
		}
		resultPhotoPath(imageView, path);
	}

	// 相册返回的Uri：文件直接用，其它（content://）把内容复制到文件
	private String albumPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = newFile("album");
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at end of stream; the loop also stops on 0.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is deleted, and the null return makes onActivityResult deliver
			// nothing.
			file.delete();
			return null;
		}
	}

	private File newFile(String name) {
		File dir = new File(getCameraAbsolutePath());
		dir.mkdirs();
		// Example names: camera_<millis>.jpg, crop_<millis>.jpg. The result of mkdirs is ignored,
		// so a directory that cannot be created only shows up when the file is written.
		return new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
	}
}
