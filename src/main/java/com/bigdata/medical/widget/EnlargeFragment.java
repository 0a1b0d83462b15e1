/*
 * Shows one image full size and zoomable. Each factory stores either a drawable resource id or a
 * string under the same "url" argument. onCreateView turns that argument into an image address,
 * loads it into a new ZoomableImageView with the no-data drawable as placeholder, and tags the
 * view with the address.
 */
package com.bigdata.medical.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigdata.medical.R;
import com.bigdata.medical.utils.Utils;

public class EnlargeFragment extends Fragment {
	
	/**
	 * Both factories store under the same "url" key; onCreateView reads it back as either type.
	 */
	public static EnlargeFragment newInstance(int res){
		EnlargeFragment f = new EnlargeFragment();
		Bundle b = new Bundle();
		b.putInt("url", res);
		f.setArguments(b);
		return f;
	}
	
	public static EnlargeFragment newInstance(String res){
		EnlargeFragment f = new EnlargeFragment();
		Bundle b = new Bundle();
		b.putString("url", res);
		f.setArguments(b);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = new ZoomableImageView(getActivity());
		
		Object arg = getArguments().get("url");
		String url = arg instanceof Integer ? "drawable://" + arg : getArguments().getString("url");
		Utils.displayImage(url, (ZoomableImageView)v, Utils.getDIO(R.drawable.bg_no_data,R.drawable.bg_no_data), null);
		((ZoomableImageView) v).setTag(String.valueOf(url));
		return v;
	}
	
}
