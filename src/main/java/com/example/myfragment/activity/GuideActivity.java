/*
 * Shows the first-run guide. onCreate builds one full-screen ImageView per entry of pics and hands
 * them to MyViewpagerAdapter, with this activity as the page-click callback. It also shows the
 * enter button only on the last page. Both the button and a tap on the last page lead to go_main,
 * which starts MainActivity and finishes the guide, so Back does not return to it.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyViewpagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时的引导页：左右滑动四张图片，最后一页显示进入按钮，进入首页。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, MyViewpagerAdapter.PagerOnclic {

	private ViewPager viewPager;
	private Button guide_btn;
	/**
	 * Filled once in onCreate. onPageSelected and onclicPager compare against its size, not
	 * pics.length, and the two stay equal because each picture becomes exactly one view.
	 */
	private List<ImageView> viewsList = new ArrayList<ImageView>();
	private int[] pics = { R.drawable.startup01, R.drawable.startup02,
			R.drawable.startup03, R.drawable.startup04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		guide_btn = (Button) findViewById(R.id.guide_btn);
		guide_btn.setOnClickListener(this);
		for (int i = 0; i < pics.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// FIT_XY stretches each picture to the pager's size without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(pics[i]);
			viewsList.add(imageView);
		}
		viewPager.setAdapter(new MyViewpagerAdapter(viewsList, this));
		// onPageSelected is not called for the page shown first, so the button's state on page 0
		// comes from the layout.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 只有最后一页显示进入按钮
				if (position == viewsList.size() - 1) {
					guide_btn.setVisibility(View.VISIBLE);
				} else {
					guide_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_btn:
			go_main();
			break;
		default:
			break;
		}
	}

	/** 最后一页点图片也进入首页 */
	@Override
	public void onclicPager(int position) {
		if (position == viewsList.size() - 1) {
			go_main();
		}
	}

	private void go_main() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
