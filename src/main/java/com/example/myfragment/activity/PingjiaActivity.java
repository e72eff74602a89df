/*
 * Collects a review for one purchased item and submits it. getBundle fills the picture, name and
 * price from the extras that OrderInfosActivity.evaluation sends. The submit button checks the
 * network and refreshes time, then get_star_content reads four rating bars and the text. Non-empty
 * text is URL-encoded as UTF-8, and get_data sends everything in one GET request, closing the
 * screen when the server answers message "1".
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

//评价
public class PingjiaActivity extends Activity implements View.OnClickListener {
	private TextView title1_text;//标题
	private ImageView title1_back;
	private ImageView title1_right;
	private RatingBar small_star;
	private RatingBar big_star1,big_star2,big_star3;
	private Button pingjia_tijiao;
	private EditText pingjia_advice;//评论内容
	private ImageView pingjia_pic;//图片
	private TextView pingjia_name,pingjia_price;//标题，现价
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Ratings are kept as float text, so 3.5 stars becomes "3.5" and 4 stars becomes "4.0".
	 */
	private String small_star_num,big_star_num1,big_star_num2,big_star_num3,pingjia_content;//评分，评论内容
	
	private  String  shopid,imgurl="",title="",price="";//商品id，商品大图片路径，商品名称，现价价格
	private  String   order_num="";//订单号
	
    /**
     * time is set in onClick just before get_star_content and is used for both ctime and md5 in
     * get_data.
     */
    private String uid,time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pingjia);
		uid=MyApplication.myshaShareprefence.readUid();
		
		imageLoader=ImageLoader.getInstance();
		// The launcher icon stands in while loading and for empty or failed URIs. Images are
		// cached in memory and on disk, and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_launcher)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_launcher)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.build();//构建完成	
		
		// FindById must run first because getBundle writes into the views it finds.
		FindById();
		getBundle();
	}
	
	//获取bundle中包含的信息
	private void getBundle() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		shopid=bundle.getString("shopid");
		imgurl=bundle.getString("imgurl");
		title=bundle.getString("title");
		price=bundle.getString("price");
		order_num=bundle.getString("order_num");
		
		// imgurl already holds the full URL built by OrderInfosActivity, so it is displayed as is.
		imageLoader.displayImage(imgurl, pingjia_pic, options);//加载商品图片
		pingjia_name.setText(title);
		pingjia_price.setText(price);
	}
	
	

	//获得评论内容
	private void get_star_content() {
		small_star_num=small_star.getRating()+"";
		big_star_num1=big_star1.getRating()+"";
		big_star_num2=big_star2.getRating()+"";
		big_star_num3=big_star3.getRating()+"";
		pingjia_content=pingjia_advice.getText().toString();
		// Only an exactly empty string is refused. Whitespace-only text is still submitted.
		if(pingjia_content.equals("")){
	    	Toast.makeText(PingjiaActivity.this, "对不起，评论不能为空！",Toast.LENGTH_SHORT).show();
		}else{
		    try {
		    	// Encoding the text keeps spaces, & and non-ASCII characters from breaking the
		    	// query string. UTF-8 is a required charset, so the catch does not run in
		    	// practice.
		    	get_data(URLEncoder.encode(pingjia_content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	//提交数据
	private void get_data(String pingjia_content_encode) {
		FinalHttp http = new FinalHttp();
		Log.v("TAG",NetInterface.Appraise+"?uid="+uid+"&order_num="+order_num+"&shopid="+shopid+"&allstar="+small_star_num+"&speedstat="+big_star_num1+"&servicestat="+big_star_num2+"&describestat="+big_star_num3+"&content="+pingjia_content+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time));
		// Only the content is encoded. Ratings, ids and order_num go in as they are, along with
		// ctime and md5 made from the time set at the click.
		http.get(NetInterface.Appraise+"?uid="+uid+"&order_num="+order_num+"&shopid="+shopid+"&allstar="+small_star_num+"&speedstat="+big_star_num1+"&servicestat="+big_star_num2+"&describestat="+big_star_num3+"&content="+pingjia_content_encode+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						MyApplication.showProgressDialog(PingjiaActivity.this, "正在获取数据", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							String mess =jsonObject.optString("message");
							// Any other message just dismisses the dialog and leaves the form open
							// for another try.
							if (mess.equals("1")) {
								Toast.makeText(PingjiaActivity.this, "提交成功！感谢您的参与~~",Toast.LENGTH_SHORT).show();
								finish();//关闭当前的activity
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(PingjiaActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/** 初始化控件 **/
	private void FindById() {
		title1_text = (TextView) this.findViewById(R.id.title1_text);
		title1_back = (ImageView) this.findViewById(R.id.title1_back);
		title1_right = (ImageView) this.findViewById(R.id.title1_right);
		small_star = (RatingBar) findViewById(R.id.small_star);
		big_star1 = (RatingBar) findViewById(R.id.big_star1);
		big_star2 = (RatingBar) findViewById(R.id.big_star2);
		big_star3 = (RatingBar) findViewById(R.id.big_star3);
		pingjia_advice = (EditText) findViewById(R.id.pingjia_advice);
		pingjia_tijiao = (Button) findViewById(R.id.pingjia_tijiao);
		pingjia_pic = (ImageView) findViewById(R.id.pingjia_pic);
		pingjia_name = (TextView) findViewById(R.id.pingjia_name);
		pingjia_price = (TextView) findViewById(R.id.pingjia_price);
		
		title1_text.setText("评价");
		
		title1_back.setOnClickListener(this);// 返回
		title1_right.setVisibility(View.GONE);

		pingjia_tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.pingjia_tijiao:
			// Offline, nothing is read or sent, and the typed review stays in the form.
			if (MyApplication.networkStatusOK(PingjiaActivity.this)) {
				time = MyApplication.getSystemTime();
				get_star_content();
			}else {
				Toast.makeText(PingjiaActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
			}	
			break;
		default:
			break;
		}
	}
}
