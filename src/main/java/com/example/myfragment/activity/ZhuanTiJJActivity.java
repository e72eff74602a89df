/*
 * Shows a topic introduction screen. On creation it binds the views, sizes the coupon strip and
 * the second image from the screen width, reads the topic id from the launching intent and, if the
 * network is up, fetches the topic over HTTP. The JSON reply fills string fields: title, header
 * image, content path, and up to three coupon ids with their image URLs. set_data then pushes
 * these fields into the views. Tapping a coupon image sends a claim request with the stored uid,
 * but only when a uid exists, and the submit button opens ZhuanTiHDActivity for the same topic.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiJJActivity extends BaseActivity implements View.OnClickListener{

	private ImageView title_left,title_right;
	private TextView title_text;
	private TextView tijiao;
	private ImageView title_img,yhq_img1,yhq_img2,yhq_img3,imgView;
	private LinearLayout yhq_lay;
	private WebView ztjj_content;
	
	/**
	 * t_id comes from the intent extras; time is refreshed just before each request and reused for
	 * both that request's ctime and md5 parameters.
	 */
	private String t_id="",time="";
	/**
	 * Written only by get_data's success callback; set_data tests the empty-string defaults to
	 * decide whether to hide the coupon strip and the second image.
	 */
	private String F_img_url="",Title_name="",content="",imgurl="",coupons1_id="",coupons2_id="",coupons3_id="";
	/**
	 * uid is read once in onCreate, and an empty value blocks every coupon request in
	 * coupons_click.
	 */
	private String coupons1_imgurl="",coupons2_imgurl="",coupons3_imgurl="",uid="";
	private int screen_width;
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhuantijianjie);
        // Read only here, so a login made while this screen is open is not seen until the activity
        // is created again.
        uid = MyApplication.myshaShareprefence.readUid();
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_launcher)
        .showImageForEmptyUri(R.drawable.ic_launcher)
        .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true).build();
		// Views must be found before listeners and layout params are applied to them, and
		// getBundle comes last because its request callback writes into those views.
		FindById();
		init_listener();
		SetWidthAndHeight();
		getBundle();
	}	
	private void getBundle(){
		// Assumes the launching intent carries an extras bundle with a "t_id" string; getExtras()
		// returning null would throw here.
		t_id=getIntent().getExtras().getString("t_id");
		if (MyApplication.networkStatusOK(ZhuanTiJJActivity.this)) {
			time=MyApplication.getSystemTime();
			Log.v("TAG", "zhuantijj2");
			get_data();
		} else {
			Toast.makeText(ZhuanTiJJActivity.this, "请检查你的网络", Toast.LENGTH_SHORT)
					.show();
		}	
	}
	private void FindById(){
		title_text=(TextView)findViewById(R.id.title1_text);
		title_text.setText("专题简介");
		title_left=(ImageView)findViewById(R.id.title1_back);
		title_right=(ImageView)findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		tijiao=(TextView)findViewById(R.id.ztjj_tijiao);
		title_img=(ImageView)findViewById(R.id.zhuantijianjie_title_img);
		yhq_img1=(ImageView)findViewById(R.id.one_yhq);
		yhq_img2=(ImageView)findViewById(R.id.two_yhq);
		yhq_img3=(ImageView)findViewById(R.id.three_yhq);
		imgView=(ImageView)findViewById(R.id.ztjj_two_img);
		yhq_lay =(LinearLayout) findViewById(R.id.yhq_lay);
		ztjj_content=(WebView)findViewById(R.id.ztjj_content);
	}
	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		yhq_img1.setOnClickListener(this);
		yhq_img2.setOnClickListener(this);
		yhq_img3.setOnClickListener(this);
	}
	/**
	 * Sizes are integer arithmetic on the screen width; for a 720 px screen the coupon strip
	 * becomes 706 px wide (720-14, matching the 7 px side margins) and 720*69/500 = 99 px tall,
	 * and the second image 720 px by 720*132/690 = 137 px.
	 */
	private void SetWidthAndHeight(){
		DisplayMetrics metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screen_width=metric.widthPixels;
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(screen_width-14, screen_width*69/500);
		params2.setMargins(7, 10, 7, 10);
		yhq_lay.setLayoutParams(params2);
		LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(screen_width, screen_width*132/690);
		imgView.setLayoutParams(params3);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		// Forwards the same t_id so the next screen works on this topic.
		case R.id.ztjj_tijiao:
			Intent intent=new Intent(ZhuanTiJJActivity.this,ZhuanTiHDActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("t_id", t_id);
			Log.v("TAG", "t_id="+t_id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.one_yhq:
			coupons_click(coupons1_id);
			break;
		case R.id.two_yhq:
			coupons_click(coupons2_id);
			break;
		case R.id.three_yhq:
			coupons_click(coupons3_id);
			break;
		default:
			break;
		}
	}
	/**
	 * Checks login before network, and only when both pass is time refreshed and the claim sent;
	 * the id is whatever get_data stored for that slot.
	 */
	private void coupons_click(String coupons_id){
		if(!uid.equals("")){
			if (MyApplication.networkStatusOK(ZhuanTiJJActivity.this)) {
			time=MyApplication.getSystemTime();
			get_youhuiquan(coupons_id);
			} else {
				Toast.makeText(ZhuanTiJJActivity.this, "请检查你的网络", Toast.LENGTH_SHORT)
						.show();
			}
		}else{
			Toast.makeText(ZhuanTiJJActivity.this, "请登录后再领取优惠券", Toast.LENGTH_SHORT).show();
		}
	}
	private void get_data() {
		FinalHttp fh = new FinalHttp();
		// Requests carry the current time and an MD5 signature derived from it
		Log.v("AS", NetInterface.ZhuanTiJianJie+"?id="+t_id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		// The hashed string is the literal "th" followed by time; t_id travels as its own
		// parameter and is not part of the hash input.
		fh.get(NetInterface.ZhuanTiJianJie+"?id="+t_id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog opened here is closed in both onSuccess and onFailure, so every
				// outcome clears it.
				MyApplication.showProgressDialog(ZhuanTiJJActivity.this, "正在获取数据", "请稍候...");							
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
			    try {
			    	Log.v("TAG", "qqq");
					JSONObject object=new JSONObject(t);
					Log.v("TAG", t);
					// getString throws if "message" is missing, which lands in the catch and shows
					// the same failure toast; any value other than "1" is treated as failure.
					if(object.getString("message").equals("1")){
						F_img_url=NetInterface.imghead+object.optString("F_img_url");
						Title_name=object.optString("Title_name");
						content=object.optString("content");
						imgurl=object.optString("imgurl");
						// getJSONArray throws when "yhqs" is absent, so set_data is skipped even
						// though the fields above were already assigned.
						JSONArray array=object.getJSONArray("yhqs");
						// Coupons are read by position and only the first three are used; with two
						// entries, slots one and two are filled and slot three keeps its earlier
						// value (empty on first load). Picture paths get NetInterface.imghead
						// prepended to form full URLs.
						if(array.length()>0){
							coupons1_id=array.getJSONObject(0).getString("cid");
							coupons1_imgurl=NetInterface.imghead+array.getJSONObject(0).getString("picurl");
							
							if(array.length()>1){
								coupons2_id=array.getJSONObject(1).getString("cid");
								coupons2_imgurl=NetInterface.imghead+array.getJSONObject(1).getString("picurl");
							}
							if(array.length()>2){
								coupons3_id=array.getJSONObject(2).getString("cid");
								coupons3_imgurl=NetInterface.imghead+array.getJSONObject(2).getString("picurl");
							}
							Log.v("TAG", "vvv");
						}
						// Reached only after message "1" and a complete parse, so the views are
						// never filled from a half-read reply.
						set_data();
					}else{
						Toast.makeText(ZhuanTiJJActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ZhuanTiJJActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			 						
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ZhuanTiJJActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}			
		});
	}
	/**
	 * Claims one coupon; the reply's message is read with optString, so a missing key yields ""
	 * and falls through to the generic failure toast.
	 */
	private void get_youhuiquan(String id) {
		FinalHttp fh = new FinalHttp();
		Log.v("AS", NetInterface.GetYouHuiQuan+"?uid="+uid+"&id="+id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		fh.get(NetInterface.GetYouHuiQuan+"?uid="+uid+"&id="+id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(ZhuanTiJJActivity.this, "正在领取", "请稍候...");							
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
			    try {
					JSONObject object=new JSONObject(t);
					String message=object.optString("message");
					// Per the toasts, "1" means claimed and "3" means this user already holds the
					// coupon.
					if(message.equals("1")){
						Toast.makeText(ZhuanTiJJActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
					}else if(message.equals("3")){
						Toast.makeText(ZhuanTiJJActivity.this, "您已领取过该优惠券", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ZhuanTiJJActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 						
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ZhuanTiJJActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}			
		});
	}
	/**
	 * The server title replaces the fixed header text set in FindById, and the WebView loads
	 * content as a path appended to NetInterface.imghead2.
	 */
	private void set_data(){
		Log.v("TAG", "set_data");
		title_text.setText(Title_name);
		imageLoader.displayImage(F_img_url, title_img, options);
		ztjj_content.loadUrl(NetInterface.imghead2+content); 
		// The whole strip's visibility depends on the first coupon alone; when it exists all three
		// slots are loaded, and an empty URL in slot two or three shows the launcher icon set by
		// showImageForEmptyUri.
		if(!coupons1_imgurl.equals("")){
			Log.v("AS", "qwer="+coupons1_imgurl);
			imageLoader.displayImage(coupons1_imgurl, yhq_img1, options);
			imageLoader.displayImage(coupons2_imgurl, yhq_img2, options);
			imageLoader.displayImage(coupons3_imgurl, yhq_img3, options);
		}else{
			yhq_lay.setVisibility(View.GONE);
		}
		// imgurl is stored without a prefix and gets NetInterface.imghead here, unlike F_img_url,
		// which was prefixed when parsed.
		if(!imgurl.equals("")){
			imageLoader.displayImage(NetInterface.imghead+imgurl, imgView, options);
		}else{
			imgView.setVisibility(View.GONE);
		}
	}
}
