/*
 * Builds the home screen from three fragments in three frames and shows or hides the side frames
 * on request. The visibility of the side frames is the only state this class keeps.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.fragment.HomeFragment;
import com.bigdata.medical.fragment.LeftFragment;
import com.bigdata.medical.fragment.RightFragment;
import com.bigdata.medical.utils.SharePreferencesOperator;

import org.json.JSONException;

/**
 * The home screen: HomeFragment in the centre, the menu (LeftFragment) and the account panel
 * (RightFragment) beside it. showLeft and showRight open one side and close the other; calling
 * one again closes its side.
 */
public class HomeActivity extends BaseActivity {
	private View left, right;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// As ui/MainActivity does: a login kept from an earlier run refills the in-memory cache.
		if (SharePreferencesOperator.GetInstance().getLoginFlag(this)) {
			try {
				SharePreferencesOperator.GetInstance().getUserInfo(this);
				SharePreferencesOperator.GetInstance().getDevciceToken(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setContentView(R.layout.activity_home_slide);
		left = findViewById(R.id.left_frame);
		right = findViewById(R.id.right_frame);
		// After a recreation, the fragment manager restores the three fragments itself; adding
		// them again would stack copies in the frames.
		if (savedInstanceState == null) {
			addFragment(R.id.left_frame, new LeftFragment(), "left");
			addFragment(R.id.center_frame, new HomeFragment(), "home");
			addFragment(R.id.right_frame, new RightFragment(), "right");
		}
	}

	public void showLeft() {
		toggle(left, right);
	}

	public void showRight() {
		toggle(right, left);
	}

	/**
	 * For example, with the left side shown, showRight hides the left side and shows the right.
	 * Calling showRight again hides the right side, which leaves both sides hidden.
	 */
	private void toggle(View side, View other) {
		other.setVisibility(View.GONE);
		side.setVisibility(side.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onSetEvent() {
	}
}
