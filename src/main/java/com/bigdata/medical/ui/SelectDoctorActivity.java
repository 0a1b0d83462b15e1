/*
 * Lists the user's doctors, narrows them by name as the user types, and returns the tapped doctor
 * to the caller. onResume reloads the full list from Laoye.getDoctorInfo, and update rebuilds
 * mFilterDoctorList from it and the current filter text. The adapter and the click handler both
 * read that filtered list, so a row position picks the doctor drawn in it. The activity registers
 * with EventBus in onInitView and unregisters in onDestroy.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医生
 * 
 * 点击选中医生，返回本医生信息
 */
public class SelectDoctorActivity extends BaseActivity {

	public static final String KEY_DOCTOR = "doctor";
	public static final String KEY_INTRODUCER = "introducer";

	EditText mFilterEdit;
	ImageView clear;
	ListView mDoctorListView;
	SelectDoctorLibraryAdapter mDoctorAdapter;

	/**
	 * Full list from Laoye, which may be null; mFilterDoctorList holds the rows shown, and
	 * mFilterName is null until the first text change.
	 */
	List<DoctorInfo> mDoctorList;
	List<DoctorInfo> mFilterDoctorList = new ArrayList<DoctorInfo>();
	String mFilterName;

	DoctorInfo selectDoctor;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_doctor_library_list);
		mTitleBar.setTitleText("选择医生好友");
		mTitleBar.setLeftBack();
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which resets the filter and shows all
				// doctors again.
				mFilterEdit.setText("");
			}
		});
		mDoctorListView = (ListView) findViewById(R.id.doctor_list_view);
		mDoctorAdapter = new SelectDoctorLibraryAdapter();
		mDoctorListView.setAdapter(mDoctorAdapter);
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a return to this screen shows the current list with the
		// typed filter still applied.
		mDoctorList = Laoye.getDoctorInfo();
		update();
		mDoctorAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the full list, then removes doctors whose name does not contain the filter, ignoring
	 * case and surrounding spaces. Walking from the end keeps the indices of unvisited entries
	 * stable during removal. A filter of " Li " becomes "li", keeping "Lina" and dropping "Wang";
	 * an empty or blank filter keeps everyone.
	 */
	private void update() {
		mFilterDoctorList.clear();
		if (mDoctorList != null) {
			mFilterDoctorList.addAll(mDoctorList);
		}

		if (mFilterName != null) {
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterDoctorList.size();
				for (int i = len - 1; i >= 0; i--) {
					DoctorInfo iInfo = mFilterDoctorList.get(i);
					if (iInfo.doctor_name.toLowerCase().contains(filterName))
						continue;
					mFilterDoctorList.remove(i);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this for each posted DialogOkPressEvent while the activity is registered; the
	 * body does nothing with it.
	 */
	@SuppressLint("ShowToast") 
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {

	}

	@Override
	protected void onSetEvent() {

		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mFilterName = s.toString();
				update();
				mDoctorAdapter.notifyDataSetChanged();
			}
		});

		mDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint({ "ShowToast" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mFilterDoctorList, the list getView draws from; the doctor
				// goes back under "doctorInfo" with "return" set to "true".
				selectDoctor = mFilterDoctorList.get(position);
				Intent intent = new Intent();
				intent.putExtra("return","true");
				intent.putExtra("doctorInfo",selectDoctor);
				setResult(Activity.RESULT_OK, intent); 
				finish();
			}
		});
	}

	/**
	 * Draws rows straight from mFilterDoctorList; getItem and getItemId return fixed values, so a
	 * row's doctor has to be found by its position in that list.
	 */
	class SelectDoctorLibraryAdapter extends BaseAdapter {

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
			// Child views are looked up once per inflated row and cached in a ViewHolder on the
			// view's tag. position and the content tag are set only at that moment, so a reused
			// row keeps the first position it showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectDoctorActivity.this)
						.inflate(R.layout.item_doctor_library_adapter, null);
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.doctor_name);
				h.title = (TextView) convertView.findViewById(R.id.doctor_title);
				h.hospital = (TextView) convertView
						.findViewById(R.id.doctor_hospital);
				h.site = (TextView) convertView.findViewById(R.id.doctor_site);
				h.patient_count = (TextView) convertView
						.findViewById(R.id.patient_count);
				h.imageView = (CubeImageView) convertView
						.findViewById(R.id.imageView1);
				h.add = (ImageButton) convertView
						.findViewById(R.id.btn_add_doctor);
				h.linear_status = (LinearLayout) convertView
						.findViewById(R.id.linear_status);

				h.friend_wait = (TextView) convertView
						.findViewById(R.id.friend_wait);
				h.friend_accept = (TextView) convertView
						.findViewById(R.id.friend_accept);
				h.friend_reject = (TextView) convertView
						.findViewById(R.id.friend_reject);

				h.position = position;
				h.add.setTag(h); 
				h.content = (LinearLayout) convertView.findViewById(R.id.content);
				h.content.setTag(Integer.valueOf(position));
				convertView.setTag(h);
			}

			final ViewHolder h = (ViewHolder) convertView.getTag();
			final DoctorInfo iInfo = mFilterDoctorList.get(position);

			h.name.setText(iInfo.doctor_name);
			h.title.setText(iInfo.doctor_degree);
			h.hospital.setText(iInfo.doctor_hospital);
			h.site.setText(iInfo.doctor_position);
			h.patient_count.setText(iInfo.count + "人");

			// Loading the photo or clearing the image stops a reused row from keeping the previous
			// doctor's picture.
			if (iInfo.doctor_image != null) {
				h.imageView.loadImage(App.imageLoader, iInfo.doctor_image);
			} else {
				h.imageView.clearDrawable();
			}
			// The patient count, add button and friend status views are hidden on every bind, even
			// though the count text is set above.
			h.patient_count.setVisibility(View.GONE);
			h.add.setVisibility(View.GONE);
			h.linear_status.setVisibility(View.GONE);
			h.friend_wait.setVisibility(View.GONE);
			h.friend_accept.setVisibility(View.GONE);
			h.friend_reject.setVisibility(View.GONE);

			// The bound DoctorInfo is kept on the row view under tag_introducer.
			convertView.setTag(R.id.tag_introducer, iInfo);

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById when a row is reused.
	 */
	class ViewHolder {
		public LinearLayout linear_status;
		public TextView friend_wait;
		public TextView friend_accept;
		public TextView friend_reject;
		public TextView name;
		public TextView hospital;
		public TextView site;
		public TextView title;
		public TextView patient_count;
		public LinearLayout content;
		public int position;
		public CubeImageView imageView;
		public ImageButton add;

	}

}
