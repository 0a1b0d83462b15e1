/*
 * Feeds a gallery from a list of CT rows. Each row view is inflated from gallery_ct only when no
 * recycled one is offered, and every bind passes the row's ct_path and its ImageView to
 * Utils.displayImage, with bg_no_data given for both drawables of Utils.getDIO.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.utils.Utils;

import java.util.List;

/**
 * Read-only gallery of a case's CT pictures, one per item, loaded from CT.ct_path.
 */
public class CTGalleryAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The list is kept by reference, so rows added or removed by the owner show up after
	 * notifyDataSetChanged.
	 */
	private final List<CT> cts;

	public CTGalleryAdapter(Context context, List<CT> cts) {
		this.context = context;
		this.cts = cts;
	}

	@Override
	public int getCount() {
		return cts.size();
	}

	@Override
	public Object getItem(int position) {
		return cts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its ImageView and only gets the new row's path.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_ct, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
		Utils.displayImage(cts.get(position).ct_path, image, Utils.getDIO(R.drawable.bg_no_data, R.drawable.bg_no_data), null);
		return convertView;
	}
}
