/*
 * Shows the signed-in user's avatar, nickname, sex and phone number, and lets the user change
 * them. onCreate reads the cached values from the "tanghu" SharedPreferences, and FindById and
 * init_listener fill the views and wire the clicks. Nickname and sex changes go to the server as
 * signed GET requests. Only a reply whose message is "1" updates the label and writes the value
 * back to the same preferences. A new avatar comes back from the PictureHandlerActivity hooks, is
 * shown at once, and is uploaded as Base64. The returned URL is stored under "picurl" for the next
 * time the screen opens.
 */
package com.example.myfragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.dialog.EditPersionInfoDialog;
import com.example.myfragment.dialog.EditPersionSexDialog;
import com.example.myfragment.mywidget.RoundedImageView;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersionInfoActivity extends PictureHandlerActivity implements
		View.OnClickListener {
	/**
	 * Holds the request timestamp. onYes sets it just before each request, so the ctime parameter
	 * and the md5 built from it carry the same value.
	 */
	private String uid = "",time="";
	private String nickname = "";
	private String sex = "";
	private String mobilenum = "";
	private RelativeLayout edit_persion_info_lay1, edit_persion_info_lay2,
			edit_persion_info_lay3, edit_persion_info_lay4;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Set to false when no mobile number is cached.
	 */
	private boolean ismobile = true;
	private TextView title_text;
	private ImageView title_left, title_right;
	private RoundedImageView editpersioninfo_touxiang;
	private TextView edit_persioninfo_name, edit_persioninfo_sex,
			edit_persioninfo_phone;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private String img_url;
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_persion_info_layout);
		super.onCreate(savedInstanceState);
		uid = MyApplication.myshaShareprefence.readUid();
		// The nickname, sex and picurl requests write to this editor, so the cached values stay in
		// step with this screen.
		preferences = this.getSharedPreferences("tanghu", this.MODE_PRIVATE);
		editor = preferences.edit();
		nickname = preferences.getString("nickname", "");
		sex = preferences.getString("sex", "");
		mobilenum = preferences.getString("mobile", "");
		loader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// With no cached number, the label shows the "tap to bind phone" text. onClick later
		// compares against that exact text to choose between binding and changing, so both strings
		// must stay identical.
		if (mobilenum.equals("")) {
			ismobile = false;
			mobilenum = "点击绑定手机";
		}
		

		// The "unnamed" fallback is only for display and is never written back to preferences.
		if (nickname.equals("")) {
			nickname = "未命名";
		}

		FindById();
		init_listener();
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("个人资料");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		edit_persioninfo_name = (TextView) findViewById(R.id.edit_persioninfo_name);
		edit_persioninfo_name.setText(nickname);
		edit_persioninfo_sex = (TextView) findViewById(R.id.edit_persioninfo_sex);
		editpersioninfo_touxiang=(RoundedImageView) findViewById(R.id.editpersioninfo_touxiang);

		// Sex is stored as a code: "1" shows male and "2" shows female. Any other value, including
		// empty, leaves the layout's default text.
		if (sex.equals("1")) {
			edit_persioninfo_sex.setText("男");
		} else if (sex.equals("2")) {
			edit_persioninfo_sex.setText("女");
		}

		edit_persioninfo_phone = (TextView) findViewById(R.id.edit_persioninfo_phone);
		edit_persioninfo_phone.setText(mobilenum);

		edit_persion_info_lay1 = (RelativeLayout) findViewById(R.id.edit_persion_info_lay1);
		edit_persion_info_lay2 = (RelativeLayout) findViewById(R.id.edit_persion_info_lay2);
		edit_persion_info_lay3 = (RelativeLayout) findViewById(R.id.edit_persion_info_lay3);
		edit_persion_info_lay4 = (RelativeLayout) findViewById(R.id.edit_persion_info_lay4);

	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		edit_persion_info_lay1.setOnClickListener(this);
		edit_persion_info_lay2.setOnClickListener(this);
		edit_persion_info_lay3.setOnClickListener(this);
		edit_persion_info_lay4.setOnClickListener(this);
		
		// Reads the avatar URL saved by an earlier upload. An empty string falls through to the
		// showImageForEmptyUri placeholder set in onCreate.
		SharedPreferences preferences=this.getSharedPreferences("tanghu", this.MODE_PRIVATE);
		img_url=preferences.getString("picurl", "");
		loader.displayImage(img_url, editpersioninfo_touxiang, options);
	}

	@Override
	protected PictureHandlerActivity.Crop getCrop() {
		// Asks the base activity to crop the picked or captured image before it is returned
		// through resultPhotoPath.
		return new Crop().setCrop(true);
	}

	@Override
	protected String getCameraAbsolutePath() {
		// Camera captures are written under the "ccg" folder on external storage.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ccg";
	}

	@Override
	protected void resultPhotoPath(ImageView iv, final String photoPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
		editpersioninfo_touxiang.setImageBitmap(bitmap);
		photoPaths = photoPath;
		post_headimg(photoPath);

	}
	
	private String photoPaths = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.edit_persion_info_lay1:
			new AlertDialog.Builder(this)
			.setTitle("图片")
			.setNegativeButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passing null means no target ImageView. resultPhotoPath writes to the avatar
					// view itself.
					startAlbum(null);
				
				}
			}).setPositiveButton("相机", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startCamera(null);
				
				}
			}).create().show();
			break;
		case R.id.edit_persion_info_lay2: // 昵称
			new EditPersionInfoDialog(EditPersionInfoActivity.this) {
				@Override
				protected void onYes(String content) {
					// The network is checked before anything is sent. If it is unavailable, only a
					// toast is shown and nothing changes.
					if (MyApplication
							.networkStatusOK(EditPersionInfoActivity.this)) {
						time=MyApplication.getSystemTime();
						try {
							// The nickname is URL-encoded because it is concatenated straight into
							// the query string. For example, a space becomes "+".
							String vipname=URLEncoder.encode(content, "UTF-8");
							chang_vipname(vipname);
							// nickname is assigned right after the request starts. The reply
							// arrives later through the callback, whose onSuccess reads this field
							// to update the label and preferences.
							nickname=content;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(EditPersionInfoActivity.this,
								"请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				}
			}.show();
			break;
		case R.id.edit_persion_info_lay3: // 性别
			// The dialog receives the current sex code so it can preselect it. The chosen code
			// comes back as contentString.
			new EditPersionSexDialog(EditPersionInfoActivity.this, sex) {
				@Override
				protected void onYes(String contentString) {
					if (MyApplication
							.networkStatusOK(EditPersionInfoActivity.this)) {
						time=MyApplication.getSystemTime();
						try {
							sex=contentString;
							chang_vipsex(contentString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(EditPersionInfoActivity.this,
								"请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				}
			}.show();
			break;
		case R.id.edit_persion_info_lay4: // 手机号码
			// The placeholder text set in onCreate marks a missing number, so the first path binds
			// a new phone and the other path changes an existing one.
			if (mobilenum.equals("点击绑定手机")) {
				Intent bindPhone = new Intent(EditPersionInfoActivity.this,
						BindPhoneActivity.class);
				startActivity(bindPhone);
			} else {
				Intent chang = new Intent(EditPersionInfoActivity.this,
						ChangePhoneActivity.class);
				startActivity(chang);
			}

			break;
		case R.id.title1_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	// 修改昵称
	private void chang_vipname(String name) {
		FinalHttp finalHttp = new FinalHttp();
		// Builds a signed GET. md5 is MyApplication.getMD5Str of "th" followed by the same ctime
		// value. The name argument is expected to be URL-encoded already.
		String url = NetInterface.ChangeVipName + "?" + "uid=" + uid
				+ "&vipname=" + name + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time);
		finalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// Reply codes: "1" applies the new name to the label and preferences, "2"
					// means the member name is taken, and any other value is reported as a
					// failure.
					if (message.equals("1")) {
						Toast.makeText(EditPersionInfoActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						edit_persioninfo_name.setText(nickname);
						editor.putString("nickname", nickname);
						editor.commit();
					} else if (message.equals("2")) {
						Toast.makeText(EditPersionInfoActivity.this, "会员名已存在",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(EditPersionInfoActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	// 修改性别
	private void chang_vipsex(final String tempsex) {
		FinalHttp finalHttp = new FinalHttp();
		String url = NetInterface.ChangeVipSex + "?" + "uid=" + uid + "&sex="
				+ tempsex + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time);
		finalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// Only "1" updates the label and the "sex" preference. "2" shows a failure
					// toast, and any other code changes nothing and shows nothing.
					if (message.equals("1")) {
						Toast.makeText(EditPersionInfoActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();

						// tempsex is used here rather than the sex field, so the label shows the
						// value that was actually sent.
						if (tempsex.equals("1")) {
							edit_persioninfo_sex.setText("男");
						} else if (tempsex.equals("2")) {
							edit_persioninfo_sex.setText("女");
						}

						editor.putString("sex", tempsex);
						editor.commit();
					} else if (message.equals("2")) {
						Toast.makeText(EditPersionInfoActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	private void post_headimg(String photoPath) {
		FinalHttp fh = new FinalHttp();
		String image_base64 = "";
		try {
			// If reading or encoding the file throws, image_base64 stays empty and the empty
			// string is still posted.
			image_base64 = EditPersionInfoActivity
					.encodeBase64File(photoPath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.e("tanghu", NetInterface.PostHeadImg + "?uid=" + uid + "&base64="
				+ image_base64);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("base64", image_base64);
		
		// The image is sent as form fields of a POST rather than in the URL, which keeps the large
		// Base64 string out of the query.
		fh.post(NetInterface.PostHeadImg, new AjaxParams(map),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog opened here is closed in both onSuccess and
						// onFailure, so every way out of the request dismisses it.
						MyApplication.showProgressDialog(
								EditPersionInfoActivity.this, "正在上传",
								"请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();

						try {
							JSONObject json = new JSONObject(t);
							Log.e("tanghu", t);
							if (json.optString("message").equals("1")) {
								Toast.makeText(EditPersionInfoActivity.this,
										"上传成功", Toast.LENGTH_SHORT).show();
								Log.e("tanghu", NetInterface.imghead+json.optString("picurl"));
								// The server returns a relative picurl. It is prefixed with
								// NetInterface.imghead and stored, and init_listener loads this
								// value the next time the screen is created.
								editor.putString("picurl", NetInterface.imghead+json.optString("picurl"));
								editor.commit();
							} else {
								Toast.makeText(EditPersionInfoActivity.this,
										"上传失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Log.e("tanghu", strMsg);
						Toast.makeText(EditPersionInfoActivity.this,
								"请检查你的网络", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	
	
	/**
	 * Reads the whole file into one array sized by file.length(), cast to int, and returns
	 * standard Base64 text. Base64.DEFAULT adds line breaks. Each 3 bytes become 4 characters, so
	 * a 300,000-byte image gives about 400,000 characters plus newlines.
	 */
	public static String encodeBase64File(String path) throws Exception {
		  File  file = new File(path);
		  FileInputStream inputFile = new FileInputStream(file);
		  byte[] buffer = new byte[(int)file.length()];
		  inputFile.read(buffer);
		  inputFile.close();
		  return Base64.encodeToString(buffer, Base64.DEFAULT);
		 }

}
