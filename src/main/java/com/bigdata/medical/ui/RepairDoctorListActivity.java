/*
 * Lists all repair doctors with a case-insensitive name filter, and links to creating, viewing and
 * deleting them. onResume loads the full list into mList, and update() copies it into mFilterList,
 * dropping names that don't contain the filter text. The adapter and the click handlers all read
 * mFilterList, so positions match what is drawn. Deletion goes through a DeleteDialog whose
 * confirm event reaches onEvent through EventBus, which is registered in onInitView and
 * unregistered in onDestroy. The handler deletes by ckeyid and reloads the list.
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

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RepairDoctorListActivity extends BaseActivity {

	public static final String KEY_INTRODUCER = "introducer";

	EditText mFilterEdit;
	String mFilterName;
	ListView mListView;
	RepairDoctorAdapter mAdapter;
	/**
	 * Unfiltered source; mFilterList is the displayed copy that update() rebuilds from it.
	 */
	List<RepairDoctor> mList;
	List<RepairDoctor> mFilterList = new ArrayList<RepairDoctor>();
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_repairdoctor_list);
		mTitleBar.setTitleText("修复医生");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_new);
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		mListView = (ListView) findViewById(R.id.repairdoctor_list_view);
		mAdapter = new RepairDoctorAdapter();
		mListView.setAdapter(mAdapter);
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
		// Reloaded on every resume, so doctors added or edited on other pages appear.
		mList = Laoye.getAllRepairDoctor();
		update();
		mAdapter.notifyDataSetChanged();
	}

	private void update() {
		// update() always starts again from the full list, so both narrowing and widening the
		// filter work.
		mFilterList.clear();
		if (mList != null) {
			mFilterList.addAll(mList);
		}

		// 名字过滤
		if (mFilterName != null) {
			// Trimming and lowercasing turn a filter of " Li " into "li", which keeps "Lin" and
			// "Julia" and drops "Wang".
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterList.size();
				// Walking from the end lets remove(i) run without shifting entries that are not
				// yet checked.
				for (int i = len - 1; i >= 0; i--) {
					RepairDoctor iInfo = mFilterList.get(i);
					if (!iInfo.doctor_name.toLowerCase().contains(filterName)) {
						mFilterList.remove(i);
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
				Intent it = new Intent(RepairDoctorListActivity.this, NewRepairDoctorActivity.class);
				startActivity(it);
			}
		});
		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Intent it = new Intent(mContext, RepairDocDetailActivity.class);
				// RepairDocDetailActivity reads this object under the same "repair_doctor" key.
				it.putExtra("repair_doctor", mFilterList.get(pos));
				startActivity(it);
			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				// The doctor is handed to the dialog; onEvent acts only on events whose obj is a
				// RepairDoctor.
				DeleteDialog dialog = new DeleteDialog(mContext, "提示", "是否删除？", 0,
						mFilterList.get(pos));
				dialog.show();
				// Returning true consumes the long press, so no item click fires for it.
				return true;
			}
		});
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each edit reruns the filter over the whole list and redraws.
				mFilterName = arg0.toString();
				update();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Receives every DialogOkPressEvent posted to the default bus while registered; the instanceof
	 * check skips those not carrying a RepairDoctor.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof RepairDoctor) {
			RepairDoctor m = (RepairDoctor) event.obj;
			int i = DD.delete(RepairDoctor.class, new SelectInfo().selection("ckeyid= ?").selectionArgs(new String[] { m.ckeyid + "" }));
			L.h("已删除：" + i);
			// Calling onResume reloads mList and refreshes the filtered list after the delete.
			onResume();
		}
	}

	class RepairDoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFilterList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The click handlers take items straight from mFilterList, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused; the ViewHolder tag saves repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(RepairDoctorListActivity.this).inflate(R.layout.item_repairdoctor, null);
				ViewHolder h = new ViewHolder();
				h.order = (TextView) convertView.findViewById(R.id.order);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.number = (TextView) convertView.findViewById(R.id.number);
				h.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			RepairDoctor iInfo = mFilterList.get(position);
			// order is 1-based, so position 0 shows 1.
			h.order.setText((position + 1) + "");
			h.name.setText(iInfo.doctor_name);
			h.phone.setText(iInfo.doctor_phone);
			// The patient count is fetched again each time a row is bound.
			h.number.setText(Laoye.getCountByRepairDoctor(iInfo.ckeyid) + "人");
			convertView.setTag(R.id.tag_introducer, iInfo);
			return convertView;
		}

	}

	class ViewHolder {
		public TextView order;
		public TextView name;
		public TextView number;
		public TextView phone;
	}
}
