/*
 * Shows a splash image for three seconds, then opens the guide on the first launch or the main
 * screen on later ones. A "firstin" flag in the "first" preferences picks the target; it is
 * cleared as soon as it is read, so only one launch sees true. The choice goes into nextPage and
 * into a delayed handler message. Tapping the image skips the wait, and onDestroy drops any
 * pending message. The image is fetched separately, so the jump happens whether or not it loads.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanggaoActivity extends Activity implements View.OnClickListener{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	boolean isFirst_in = false;
	private ImageView gg_image;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private String imgurl;
	private static final String SHARE_NAME = "first";
	private static final int GO_HOME = 1;//跳转至首页
	private static final int GO_GUIDE = 2;//跳转至导航页
	/**
	 * Milliseconds the splash stays before the queued message fires.
	 */
	private static final long delay = 3000;//延时时间
	/**
	 * Mirrors the queued message as "Guide" or "Main", so a tap goes where the timer would have
	 * gone.
	 */
	private String nextPage = "";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guanggao);
		preferences = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
		loader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.ic_launcher) // 设置图片在下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片     
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
		.considerExifParams(true)  
		.build(); 
		editor= preferences.edit();
		// Must be read before FindById, which branches on it; an absent key counts as a first
		// launch.
		isFirst_in = preferences.getBoolean("firstin", true);//默认为true
		FindById();
		// Without network only the image request is skipped; the delayed jump set up in FindById
		// still happens.
		if (MyApplication.networkStatusOK(GuanggaoActivity.this)) {
			get_data();
		} else {
			Toast.makeText(GuanggaoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void get_data() {
		FinalHttp finalHttp = new FinalHttp();
		Log.v("TAG", NetInterface.Guanggao + "?id="+ "58");
		finalHttp.get(NetInterface.Guanggao + "?id="+ "58", new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				try {
					JSONObject obj = new JSONObject(t);
					// getString throws when "message" or "imgurl" is missing; that lands in the
					// catch and no image is requested.
					String message = obj.getString("message");
					if (message.equals("1")) {
						imgurl = obj.getString("imgurl");
						setData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			};
			private void setData() {
				// Prefixes the returned path with imghead; the options show ic_launcher while
				// loading, for an empty URI and on failure, and cache in memory and on disk.
				loader.displayImage(NetInterface.imghead+imgurl, gg_image, options);
			}
		});
	}
	private void FindById() {
		gg_image = (ImageView) findViewById(R.id.gg_image);
		gg_image.setOnClickListener(this); 
		//默认有广告页
		if (isFirst_in) {
			editor.putBoolean("firstin", false);
			// commit() writes synchronously, so the flag is stored before the guide is scheduled.
			editor.commit();
			nextPage = "Guide";
			handler.sendEmptyMessageDelayed(GO_GUIDE, delay);
			
		} else if(!isFirst_in){
			nextPage = "Main";
			handler.sendEmptyMessageDelayed(GO_HOME, delay);
		}
	}
    /**
     * A field initializer runs before onCreate, so the handler already exists when FindById posts
     * to it.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				Intent intent1 = new Intent(GuanggaoActivity.this, MainActivity.class);
				startActivity(intent1);
				finish();
				break;
			case GO_GUIDE:
				Intent intent2 = new Intent(GuanggaoActivity.this, GuideActivity.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.gg_image:
			// 已经跳转，取消等待中的自动跳转
			handler.removeCallbacksAndMessages(null);
			if (nextPage.equals("Main")) {
				Intent intent1 = new Intent(GuanggaoActivity.this, MainActivity.class);
				startActivity(intent1);
			} else if(nextPage.equals("Guide")){
				Intent intent2 = new Intent(GuanggaoActivity.this, GuideActivity.class);
				startActivity(intent2);
			}
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// 离开广告页（如按返回键）时取消等待中的自动跳转
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
