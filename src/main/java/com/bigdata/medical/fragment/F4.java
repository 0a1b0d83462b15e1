/*
 * Shows the fourth wizard page by inflating fragment_4. The page holds no logic of its own beyond
 * the layout.
 */
package com.bigdata.medical.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigdata.medical.R;
import com.bigdata.medical.wizard.BaseTabFragment;

/**
 * Page 4 of the entry wizard (RecordActivity).
 */
public class F4 extends BaseTabFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager, which adds the returned view to
		// the container.
		return inflater.inflate(R.layout.fragment_4, container, false);
	}
}
