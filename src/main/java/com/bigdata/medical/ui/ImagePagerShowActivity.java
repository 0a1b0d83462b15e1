/*
 * Builds a ViewPager over the urls extra and moves it to the position extra. Each page creates its
 * own EnlargeFragment from one address.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.widget.EnlargeFragment;

/**
 * Shows pictures full screen, one EnlargeFragment per page, starting at the given position.
 */
public class ImagePagerShowActivity extends BaseActivity {

	/**
	 * The urls and the start index travel as extras under the keys that onInitView reads back.
	 */
	public static void showPics(Context ctx, String[] urls, int position) {
		ctx.startActivity(new Intent(ctx, ImagePagerShowActivity.class).putExtra("urls", urls).putExtra("position", position));
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_pager_show);
		final String[] urls = getIntent().getStringArrayExtra("urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A state adapter keeps fragments only for pages near the current one and rebuilds the
		// others through getItem, so a long list of pictures does not all stay in memory.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return EnlargeFragment.newInstance(urls[i]);
			}

			@Override
			public int getCount() {
				return urls.length;
			}
		});
		// The position is set after the adapter so the pager has pages to move to. A missing extra
		// opens the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onSetEvent() {
	}

	@Override
	protected void onInitData() {
	}
}
