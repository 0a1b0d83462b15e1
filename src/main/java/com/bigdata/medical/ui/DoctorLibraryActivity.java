/*
 * Shows the doctors stored on the device and narrows them by name, case-insensitively, as the user
 * types. Each onResume reloads the full list into mDoctorList, and update copies it into
 * mFilterDoctorList and drops the names that don't match. The adapter and both click listeners
 * read only mFilterDoctorList, so their positions always match the visible rows. A long press
 * opens a delete dialog, and the confirmation comes back through EventBus to onEvent, which
 * deletes the database row and reloads the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DoctorLibraryActivity extends BaseActivity {

	public static final String KEY_INTRODUCER = "introducer";

	ListView mDoctorListView;
	DoctorLibraryAdapter mDoctorAdapter;
	EditText mFilterEdit;
	/**
	 * Null until the first text change, and stored raw; update does the trimming and lowercasing.
	 */
	String mFilterName;

	/**
	 * Reloaded on every resume; update treats null as an empty list.
	 */
	List<Doctor> mDoctorList;
	/**
	 * Must be rebuilt through update before notifyDataSetChanged, because getCount, getView and
	 * the click handlers all index into it.
	 */
	List<Doctor> mFilterDoctorList = new ArrayList<Doctor>();
	ImageView clear;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Registering here and unregistering in onDestroy keeps onEvent receiving events for as
		// long as the screen exists.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_doctor_library);
		mTitleBar.setTitleText("医生库");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_new);

		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		clear = (ImageView) findViewById(R.id.clear);

		mDoctorListView = (ListView) findViewById(R.id.doctor_list_view);
		mDoctorAdapter = new DoctorLibraryAdapter();
		mDoctorListView.setAdapter(mDoctorAdapter);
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

		// Reloading on every resume shows doctors that were added on the square screen or deleted
		// here.
		mDoctorList = Laoye.getAllDoctor();
		update();
		mDoctorAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the list, then removes non-matches from the back so a removal never shifts an
	 * unvisited index; e.g. [Li, Wang, Liu] with filter " LI " becomes "li", then Liu is kept,
	 * Wang is removed and Li is kept, giving [Li, Liu].
	 */
	private void update() {
		mFilterDoctorList.clear();
		if (mDoctorList != null) {
			mFilterDoctorList.addAll(mDoctorList);
		}

		if (mFilterName != null) {
			String filterName = mFilterName.trim().toLowerCase();
			// A blank or all-space filter keeps every doctor.
			if (!filterName.equals("")) {
				for (int i = mFilterDoctorList.size() - 1; i >= 0; i--) {
					Doctor iInfo = mFilterDoctorList.get(i);
					// Every doctor_name is assumed to be non-null here.
					if (!iInfo.doctor_name.toLowerCase().contains(filterName)) {
						mFilterDoctorList.remove(i);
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
				Intent it = new Intent(DoctorLibraryActivity.this,
						DoctorSquareActivity.class);
				startActivity(it);
			}
		});

		mDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DoctorInfoActivity.open(mContext,
						mFilterDoctorList.get(position).doctor_id);
			}
		});

		mDoctorListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The doctor rides along as the dialog's payload and is what onEvent receives
				// back; returning true consumes the long press.
				new DeleteDialog(mContext, "提示", "是否删除？", 0,
						mFilterDoctorList.get(position)).show();
				return true;
			}
		});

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
				mDoctorAdapter.notifyDataSetChanged();
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which resets the filter and shows
				// every doctor again.
				mFilterEdit.setText("");
			}
		});

	}

	/**
	 * Acts only on Doctor payloads: deletes every row with that doctor_id, logs the count, then
	 * calls onResume to reload and redraw.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Doctor) {
			Doctor m = (Doctor) event.obj;
			int i = DD.delete(
					Doctor.class,
					new SelectInfo().selection("doctor_id= ?")
							.selectionArgs(new String[] { m.doctor_id + "" }));
			App.resetMaterial();
			L.h("已删除：" + i);
			onResume();

		}
	}

	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView hospital;
		public TextView site;
	}

	/**
	 * getItem and getItemId return placeholders; callers index mFilterDoctorList directly instead.
	 */
	class DoctorLibraryAdapter extends BaseAdapter {

		public DoctorLibraryAdapter() {
		}

		@Override
		public int getCount() {
			return mFilterDoctorList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DoctorLibraryActivity.this)
						.inflate(R.layout.item_doctor_library_adapter, null);
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.doctor_name);
				h.title = (TextView) convertView.findViewById(R.id.doctor_title);
				h.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
				h.site = (TextView) convertView.findViewById(R.id.doctor_site);
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();

			Doctor iInfo = mFilterDoctorList.get(position);

			h.name.setText(iInfo.doctor_name);
			h.title.setText(iInfo.doctor_degree);
			h.hospital.setText(iInfo.doctor_hospital);
			h.site.setText(iInfo.doctor_position);

			// Uses a keyed tag so the ViewHolder stored in the plain tag is left intact.
			convertView.setTag(R.id.tag_introducer, iInfo);

			return convertView;
		}
	}
}
