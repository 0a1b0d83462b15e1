/*
 * Fragment base giving subclasses an overridable click handler, plus helpers for launching an
 * activity and running background work.
 */
package com.bigdata.medical.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.utils.BackThreadPool;

public class BaseFragment extends Fragment implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * A null bm does nothing. Otherwise onBack runs on BackThreadPool, and inFront is then posted
	 * to the UI thread only if the activity is non-null and not finishing.
	 */
	protected void doBack(final B_M bm) {
		if (bm != null) {
			BackThreadPool.post(new Runnable() {

				@Override
				public void run() {
					bm.onBack();

					Activity ac = bm.getActivity();
					if (ac != null && !ac.isFinishing()) {
						ac.runOnUiThread(new Runnable() {
							public void run() {
								bm.inFront();
							}
						});
					}
				}
			}, bm.getActivity());
		}
	}
	
	protected void openActivity(Class<?> clazz)
	{
		startActivity(new Intent(getActivity(), clazz));
	}
	
}
