/*
 * Lists material records with a search filter, an add button, click-to-open details and confirmed
 * deletion. The full list comes from Laoye.getAllMaterial() in onResume. update() copies it into
 * mFilterMeterialList, which is the only list the adapter and the click listeners index. Deletion
 * opens a DeleteDialog; confirming it arrives as an EventBus event, which deletes the row by
 * ckeyid, calls App.resetMaterial() and reloads. EventBus registration lasts from onInitView to
 * onDestroy.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//种植体列表

public class MaterialListActivity extends BaseActivity {
	public static final String KEY_INTRODUCER = "introducer";
	ListView mMeterialListView;
	MaterialAdapter mMeterialAdapter;
	List<Material> mMeterialList;

	EditText mFilterEdit;
	String mFilterName;
	/**
	 * The filtered view of mMeterialList; every list position in this class indexes this list, not
	 * the full one.
	 */
	List<Material> mFilterMeterialList = new ArrayList<Material>();
	@Override
	protected void onInitView(Bundle arg0) {
		// Registered here and unregistered in onDestroy, so onEvent gets dialog confirmations only
		// while the activity exists.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_meterial_list);
		mTitleBar.setTitleText("种植体");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_new);

		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		mMeterialListView = (ListView) findViewById(R.id.meterial_list_view);
		mMeterialAdapter = new MaterialAdapter();
		mMeterialListView.setAdapter(mMeterialAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume makes records added in NewMaterialActivity or edited in
		// MaterialDetail appear on return.
		mMeterialList = Laoye.getAllMaterial();
		update();
		mMeterialAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the filtered list from the full list each time, so deleting search characters
	 * widens the results again. Matching is a case-insensitive substring test on the trimmed
	 * filter, so " Ti " keeps "Titanium". A null or blank filter keeps every record.
	 */
	private void update() {
		mFilterMeterialList.clear();
		if (mMeterialList != null) {
			mFilterMeterialList.addAll(mMeterialList);
		}
		if (mFilterName != null) {
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterMeterialList.size();
				// Going from the end backwards lets remove(i) run without shifting entries that
				// have not been checked yet.
				for (int i = len - 1; i >= 0; i--) {
					Material iInfo = mFilterMeterialList.get(i);
					if (!iInfo.mat_name.toLowerCase().contains(filterName)) {
						mFilterMeterialList.remove(i);
					}
				}
			}
		}

	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MaterialListActivity.this,
						NewMaterialActivity.class);
				startActivity(it);
			}
		});

		// 根据种植体打开种植体详情页面
		mMeterialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position comes from the adapter, which shows the filtered list, so the right
				// record opens while a search is active.
				MaterialDetail.open(mContext,
						mFilterMeterialList.get(position).ckeyid);
			}
		});
		// 长按删除
		mMeterialListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				new DeleteDialog(mContext, "提示", "是否删除？", 0, mFilterMeterialList
						.get(position)).show();
				// Returning true consumes the long press, so the normal item click does not also
				// open the detail page.
				return true;
			}
		});

		// 搜索
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mFilterName = s.toString();
				update();
				mMeterialAdapter.notifyDataSetChanged();
			}
		});

	}

	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		// Only Material payloads are handled here; confirmations carrying other objects are
		// ignored.
		if (event.obj instanceof Material) {
			Material m = (Material) event.obj;
			int i = DD.delete(Material.class,
					new SelectInfo().selection("ckeyid= ?").selectionArgs(
							new String[] { m.ckeyid + "" }));
			App.resetMaterial();
			L.h("已删除：" + i);
			// onResume is called directly to reload from storage, re-apply the current filter and
			// refresh the list.
			onResume();
		}
	}

	class MaterialAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFilterMeterialList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are never fetched through the adapter; the listeners read mFilterMeterialList
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its views looked up only once; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MaterialListActivity.this)
						.inflate(R.layout.item_material_2, null);
				ViewHolder holder = new ViewHolder();
				holder.order = (TextView) convertView.findViewById(R.id.order);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.delete = (TextView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Material iInfo = mFilterMeterialList.get(position);
			holder.order.setText(position + 1 + "");
			holder.name.setText(iInfo.mat_name);
			holder.count.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			// The position is stored on the delete view at every bind, so a recycled row's
			// listener deletes the record it now shows.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int n = Integer.parseInt(v.getTag().toString());
					new DeleteDialog(mContext, "提示", "是否删除？", 0,
							mFilterMeterialList.get(n)).show();
				}
			});
			convertView.setTag(R.id.tag_introducer, iInfo);
			return convertView;
		}

	}

	class ViewHolder {
		public TextView order;
		public TextView name;
		public TextView count;
		public TextView number;
		public TextView delete;
	}

}
