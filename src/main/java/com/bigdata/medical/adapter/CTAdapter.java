/*
 * Shows a list of CT entries as CTItem cells, each showing the image at ct_path with a delete
 * button. The adapter keeps the caller's own list, so a delete removes the entry from that same
 * list and then refreshes. An entry whose path equals the btn_new_big drawable URI is drawn as a
 * small placeholder with no delete button.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.Utils;

import java.util.List;

public class CTAdapter extends BaseAdapter {

	List<CT> uri;

	public static final int NEW = 0;
	public static final int EDIT = 1;
	private ImageView iv;
	private int model = NEW;

	public CTAdapter(List<CT> uri, int flag) {
		this.model = flag;
		this.uri = uri;
	}

	@Override
	public int getCount() {
		return uri.size();
	}

	@Override
	public Object getItem(int position) {
		return uri.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CTItem item;
		if (convertView == null) {
			// New cells are built with the application context in App.mApp, not the parent's
			// context.
			item = new CTItem(App.mApp);
		} else {
			item = (CTItem) convertView;
		}
		item.setData(uri.get(position), position);
		return item;
	}

	public class CTItem extends RelativeLayout implements View.OnClickListener {

		private ImageView imageCt;
		private ImageButton imageDelete;
		private int position;
		private ViewGroup.LayoutParams defaultCtParams;
		private ImageView.ScaleType defaultCtScaleType;
		private int defaultDeleteVisibility;

		public CTItem(Context context) {
			super(context);
			Utils.inflate(R.layout.item_ct_show_and_edit, this, true);
			findViews();
		}

		private CT ct;

		public void setData(CT ct, int pos) {
			this.ct = ct;
			position = pos;
			// A recycled cell may have shown the placeholder, so both branches set the size, scale
			// type and delete visibility. The else branch restores the defaults captured in
			// findViews; without it, a reused cell would stay 200 by 150 with the button hidden.
			if (Utils.getImageUriById(R.drawable.btn_new_big).equals(ct.ct_path)) {
				imageCt.setLayoutParams(new RelativeLayout.LayoutParams(200, 150));
				imageCt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageDelete.setVisibility(View.GONE);
			} else {
				imageCt.setLayoutParams(defaultCtParams);
				imageCt.setScaleType(defaultCtScaleType);
				imageDelete.setVisibility(defaultDeleteVisibility);
			}
			Utils.displayImage(ct.ct_path, imageCt);
		}

		private void findViews() {
			imageCt = (ImageView) findViewById(R.id.image_ct);
			imageDelete = (ImageButton) findViewById(R.id.image_delete);
			// These are captured right after inflation and before setData changes anything, so
			// they are the layout's own values.
			defaultCtParams = imageCt.getLayoutParams();
			defaultCtScaleType = imageCt.getScaleType();
			defaultDeleteVisibility = imageDelete.getVisibility();

			imageDelete.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == imageDelete && ct !=  null) {
				uri.remove(ct);
				notifyDataSetChanged();
				// Only entries with a non-empty case_id are passed to Laoye.FrontDelete, matched
				// by ckeyid; all others are only dropped from the list.
				if (ct.case_id != null && !ct.case_id.isEmpty()) {
					Laoye.FrontDelete(CT.class, "ckeyid = ?", ct.ckeyid);
				}
			}
		}
	}
}
