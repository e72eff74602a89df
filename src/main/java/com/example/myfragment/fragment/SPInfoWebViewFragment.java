/*
 * Shows one fixed web page in the WebView from the layout, laid out as a single column at an
 * initial scale of 138 percent.
 */
package com.example.myfragment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.myfragment.R;

public class SPInfoWebViewFragment extends Fragment {
	
    private WebView sp_webView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.sp_info_webview, container, false);
		sp_webView = (WebView)v.findViewById(R.id.sp_webView);
		sp_webView.loadUrl("http://www.baidu.com");
	    
	    WebSettings setting = sp_webView.getSettings();
	    setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    sp_webView.setInitialScale(138);
	    // Loading the url in the same view and returning true keeps every followed link inside
	    // this WebView, so it is not handed to another app.
	    sp_webView.setWebViewClient(new WebViewClient() {
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);    
                return true;    
            }   
	    });

		return v;
	}

}
