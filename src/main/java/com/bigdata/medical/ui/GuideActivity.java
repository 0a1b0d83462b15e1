/*
 * Shows a swipeable intro of three full-screen images in a ViewPager and reveals the layout
 * R.id.ll only on the last page. onPageSelected drives that visibility and records the page in
 * currentIndex through setCurDot; button_click closes the activity with a slide-left transition.
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.GuideViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager vp;
	private GuideViewPageAdapter vpAdapter;
	private List<View> views;
	private ImageView[] dots;
	private int currentIndex;
	private LinearLayout button;
	/**
	 * Array order is page order; index 2, the last entry, is the page onPageSelected checks for.
	 */
	private static final int[] pics = { R.drawable.whatsnew_00,
			R.drawable.whatsnew_01, R.drawable.whatsnew_02 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		button = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new GuideViewPageAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	private void initDots() {
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Ignores positions outside the pages and repeats of the current one.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		currentIndex = positon;
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// ViewPager scroll states: 0 idle, 1 dragging, 2 settling; misScrolled is false only while
		// the user is dragging.
		switch (arg0) {
		case 0:
			if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1) {
			}
			misScrolled = true;
			break;
		case 1:
			misScrolled = false;
			break;
		case 2:
			misScrolled = true;
			break;
		}
	}

	boolean misScrolled = true;

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int arg0) {
		// 2 is the last index of pics, so if pages are added or removed this constant must change
		// with them.
		if (arg0 == 2) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
		setCurDot(arg0);
	}
	
	public void button_click(View v) {
		finish();
		// Called right after finish so the push-left animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
}
