/*
 * Displays one help topic whose title and content arrive as extras from HelpActivity, with a back
 * button that closes the screen.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;

public class HelpInfoActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_text;
	private ImageView title_left;
	private ImageView title_right;
	
	private TextView title_textview;
	private TextView content_textview;
	
	private String title;
	private String content;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_helpinfo);
		
		FindById();
		init_listener();
		// getBundle must run after FindById, because it writes into the TextViews that FindById
		// looks up.
		getBundle();
	}
	
	private void getBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The keys "title" and "content" must match those HelpActivity puts into the Bundle.
		title = bundle.getString("title");
		content = bundle.getString("content");
		
		Log.v("TAG", "title="+title);
		Log.v("TAG", "content="+content);
		title_textview.setText(title);
		content_textview.setText(content);
	}
	
	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("帮助中心");
		
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		
		title_textview = (TextView) findViewById(R.id.helpinfo_title);
		content_textview = (TextView) findViewById(R.id.helpinfo_text);
	}
	
	private void init_listener() {
		title_left.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title-bar back icon is registered with this listener, so any other id falls
		// through to default.
		case R.id.title1_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
