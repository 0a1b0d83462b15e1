/*
 * Lists introducers with their level and patient count, narrowed by the text typed into the search
 * box. Each onResume loads the full list from Laoye into mIntroducerInfoList, and update copies it
 * into mFilterInfoList and removes the entries that do not match; the adapter reads only
 * mFilterInfoList. Tapping a row opens IntroducerDetailActivity for that introducer, and a long
 * press opens a delete dialog whose confirmation reaches onEvent through EventBus. The title bar's
 * right button shows a popup, and the SelectPatientEvent handler opens the new-introducer or
 * select-introducer screen depending on the event's flag.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PopupUtils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IntroducerInfoActivity extends BaseActivity {
	/**
	 * The same key is read by IntroducerDetailActivity to get the tapped introducer.
	 */
	public static final String KEY_INTRODUCER = "introducer";

	ListView mIntroducerInfoListView;
	EditText mFilterEdit;
	List<IntroducerInfo> mIntroducerInfoList;
	/**
	 * This is the list the adapter displays; update clears and refills it in place, so the adapter
	 * keeps pointing at the same object.
	 */
	List<IntroducerInfo> mFilterInfoList = new ArrayList<>();
	IntroducerInfoAdapter mIntroducerInfoAdapter;
	/**
	 * This stays null until the first text change, and update treats null the same as an empty
	 * filter, so the full list is shown.
	 */
	String mFilterName;
	PopupUtils pu = new PopupUtils();

	class ViewHolder {
		public TextView name;
		public RatingBar rating_level;
		public TextView count;
	}

	class IntroducerInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFilterInfoList.size();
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
			ViewHolder h;
			// A holder is created only for a freshly inflated row; a recycled row already carries
			// its holder as its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(IntroducerInfoActivity.this).inflate(
						R.layout.item_introducer_info, null);
				h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.count = (TextView) convertView.findViewById(R.id.count);
				h.rating_level = (RatingBar) convertView.findViewById(R.id.rating_level);
				convertView.setTag(h);
			}

			h = (ViewHolder) convertView.getTag();
			IntroducerInfo iInfo = mFilterInfoList.get(position);
			h.name.setText(iInfo.name);
			h.count.setText((iInfo.count)+"人");
			h.rating_level.setRating(iInfo.level);
			// Storing the item under tag_introducer lets the click handler read the introducer
			// from the row view itself rather than looking it up by position.
			convertView.setTag(R.id.tag_introducer, iInfo);
			return convertView;
		}
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_introducer_info);
		mTitleBar.setTitleText("介绍人");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_new);

		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		mIntroducerInfoListView = (ListView) findViewById(R.id.introducer_info_list_view);
		mIntroducerInfoAdapter = new IntroducerInfoAdapter();
		mIntroducerInfoListView.setAdapter(mIntroducerInfoAdapter);
	}

	/**
	 * Clearing the box fires afterTextChanged, which reruns update with an empty filter and brings
	 * back the full list.
	 */
	public void myon(View v) {
		mFilterEdit.setText("");
	}

	@Override
	protected void onInitData() {
		// The button labels are set after init, which comes first.
		pu.init();
		pu.getButtonImport().setText("导入");
		pu.getButtonNew().setText("新建");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes adds, edits and deletes made on other screens show up
		// here.
		mIntroducerInfoList = new Laoye().getIntroducerInfo();
		update();
		mIntroducerInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * An entry is kept if its name, number or count (as a decimal string) contains the trimmed,
	 * lower-cased filter. For example, " 3 " becomes "3", so an introducer with count 13 is kept
	 * even if neither its name nor its number contains 3.
	 */
	private void update() {
		mFilterInfoList.clear();
		if (mIntroducerInfoList != null) {
			mFilterInfoList.addAll(mIntroducerInfoList);
		}
		if (mFilterName != null) {
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterInfoList.size();
				// Walking backward lets remove(i) run without shifting entries that have not been
				// checked yet.
				for (int i = len - 1; i >= 0; --i) {
					IntroducerInfo iInfo = mFilterInfoList.get(i);
					// name and number must be non-null here, otherwise toLowerCase throws.
					if (!iInfo.name.toLowerCase().contains(filterName)
							&& !iInfo.number.toLowerCase().contains(filterName)
							&& !String.valueOf(iInfo.count).contains(filterName)) {
						mFilterInfoList.remove(i);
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
				pu.show(mTitleBar.getRightButton());
			}
		});

		mIntroducerInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(IntroducerInfoActivity.this, IntroducerDetailActivity.class);
				it.putExtra(KEY_INTRODUCER, (IntroducerInfo) view.getTag(R.id.tag_introducer));
				startActivity(it);
			}
		});

		mIntroducerInfoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DeleteDialog dialog = new DeleteDialog(mContext, "提示", "是否删除？", 0
						, mFilterInfoList.get(position));
				dialog.show();
				return true;
			}
		});

		mFilterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mFilterName = s.toString();
				update();
				mIntroducerInfoAdapter.notifyDataSetChanged();
			}
		});
	}

	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof IntroducerInfo) {
			IntroducerInfo introducer = (IntroducerInfo) event.obj;
			// Only the introducer row whose ckeyid equals introducer.id is deleted; the number of
			// rows removed is logged.
			int deletes = DD.delete(Introducer.class, new SelectInfo().selection("ckeyid= ?").selectionArgs(
					new String[]{String.valueOf(introducer.id)})
			);
			L.h("已删除：" + deletes);
			onResume();
		}
	}

	public void onEvent(PopupUtils.SelectPatientEvent event) {
		// Any flag other than 9 or 25 is ignored.
		if (event.flag == 9) {
			openActivity(NewIntroducerActivity.class);
		} else if (event.flag == 25) {
			openActivity(SelectIntroducer.class);
		}
	}
}
