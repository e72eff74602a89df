/*
 * Splash screen that picks the first real screen. A Handler message posted with a 1500 ms delay
 * triggers the choice: without network it goes straight to MainActivity, and with network it
 * requests the ad entry with id 58. A reply with message "1" opens GuanggaoActivity. Otherwise the
 * first launch, tracked by the "firstin" flag in the "first" preferences, opens GuideActivity and
 * clears the flag, while later launches open MainActivity. Bad JSON or a failed request also leads
 * to MainActivity, and onDestroy drops the pending message.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WelComeActivity extends Activity{

	private Handler handler;
	/**
	 * Milliseconds the splash stays before the Guang_Gao message is handled.
	 */
	private static final long delay = 1500;
	private String imgurl = "";
	private static final String SHARE_NAME = "first";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static final int Guang_Gao = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_welcome); 
            
            preferences = this.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
    		editor = preferences.edit();
    		// Read here, before the delayed message fires, overwriting the field's false
    		// initializer; a missing key defaults to true, so a fresh install counts as the first
    		// launch.
    		isFirst_in = preferences.getBoolean("firstin", true);
            
            handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case Guang_Gao:
						
						if(MyApplication.networkStatusOK(WelComeActivity.this)){
							get_data();
						}
						else {
							Intent intent = new Intent(WelComeActivity.this, MainActivity.class);        
				            startActivity(intent);
				            WelComeActivity.this.finish();
						}
						
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
            };
            // The what value must match the Guang_Gao case in handleMessage, or the splash never
            // moves on.
            handler.sendEmptyMessageDelayed(Guang_Gao, delay);
            
    }
    
    
    boolean isFirst_in = false;
    
    private void get_data()
    {
    	FinalHttp finalHttp = new FinalHttp();
    	Log.v("TAG", NetInterface.Guanggao+"?id=58");
    	finalHttp.get(NetInterface.Guanggao+"?id=58", new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String t) {
                try {
                	JSONObject object = new JSONObject(t);
                	if(object.optString("message").equals("1")){
                		imgurl = object.optString("imgurl");
                		Log.v("TAG","aa="+ imgurl);
                		Intent intent = new Intent(WelComeActivity.this,GuanggaoActivity.class);
    		            startActivity(intent);
    		            WelComeActivity.this.finish();
                	}
                	else {                		
               		 	// isFirst_in is not changed between these two checks, only the stored
               		 	// preference is, so exactly one of them runs.
               		 	if (isFirst_in) {
	   			            editor.putBoolean("firstin", false);
	   						// commit writes synchronously, so the cleared flag is stored before
	   						// the splash finishes and the next launch skips the guide.
	   						editor.commit();
	   						Intent intent = new Intent(WelComeActivity.this, GuideActivity.class);        
	   			            startActivity(intent);
	   			            WelComeActivity.this.finish();
	   					}

		   				if (!isFirst_in) {
		   				    Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
		   				    startActivity(intent);
		   				    WelComeActivity.this.finish();
		   				}
                	}
                } 
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelComeActivity.this.finish();
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // 同无网络时一样，直接进入首页
                Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                startActivity(intent);
                WelComeActivity.this.finish();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 启动页关闭（如按返回键）后不再进行等待中的跳转
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
