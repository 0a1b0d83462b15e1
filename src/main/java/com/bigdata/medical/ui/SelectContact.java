/*
 * Lets the user import phone-book contacts as patients. Start-up reads each contact row that has a
 * phone number into mContacts and the numbers of stored Patient records into psNum. It then binds
 * the filtered list mFilterPatientList to the ListView through CItem rows. Each edit of the search
 * box rebuilds that list and refreshes the adapter. A row's add button hides once its number is in
 * psNum, and tapping it saves a Patient.
 */
package com.bigdata.medical.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ReflectiveItemAdapter;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.BaseInflatedItem;
import com.veltatix.mydb.in.DD;

import java.util.ArrayList;
import java.util.List;

public class SelectContact extends BaseActivity {
	/**
	 * Column order here fixes the cursor indices below; reordering this array means updating the
	 * *_INDEX constants to match.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	private static final int PHONES_PHOTO_ID_INDEX = 2;

	private static final int PHONES_CONTACT_ID_INDEX = 3;
	
	
	private ArrayList<MyContact> mContacts = new ArrayList<MyContact>();
	private ListView listContact;
	ReflectiveItemAdapter<MyContact> adapter;
	EditText mFilterEdit;
	String mFilterName;
	private List<MyContact> mFilterPatientList = new ArrayList<MyContact>();
	private List<Patient> ps;
	/**
	 * Phone numbers of saved patients, compared by exact string equality against the normalized
	 * contact numbers to decide whether a row's add button shows.
	 */
	private List<String> psNum;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_select_contact);
		findViews();
	}

	@Override
	protected void onInitData() {
		mTitleBar.setLeftBack();
		mTitleBar.setTitleText("导入患者");
		// Contacts and psNum are loaded before the adapter is created, so rows bound afterwards
		// have both the data and the known numbers to check against.
		getPhoneContacts();
		initPatientNum();
		adapter = new ReflectiveItemAdapter<SelectContact.MyContact>(
				SelectContact.this, mFilterPatientList, CItem.class);
		listContact.setAdapter(adapter);
		update();
	}

	@Override
	protected void onSetEvent() {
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
				// The filter is rebuilt before notifyDataSetChanged, so the adapter redraws from
				// the updated list.
				mFilterName = s.toString();
				update();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void findViews() {
		listContact = (ListView) findViewById(R.id.list_contact);
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
	}

	private void initPatientNum() {
		ps = DD.get(Patient.class, null);
		psNum = new ArrayList<String>();
		// With no stored patients psNum stays an empty list rather than null, so setData can call
		// contains on it.
		if(ps == null || ps.isEmpty()) return;
		for(Patient p : ps) {
			psNum.add(p.patient_phone);
		}
	}

	// 得到手机通讯录联系人信息
	private void getPhoneContacts() {
		mContacts.clear();
		// The phone data table gives one row per number, ordered by the provider's localized sort
		// key, so a contact with two numbers yields two entries.
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// Example: "+86 138 0000 0000" loses its spaces to become "+8613800000000", then
				// every "+86" is removed, giving "13800000000".
				phoneNumber = phoneNumber.replace(" ", "");
				phoneNumber = phoneNumber.replace("+86", "");
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 不加载联系人头像
				Uri uri = null;
				// The picture URI is always null here, so every row falls back to the default
				// header image in setData.
				mContacts.add(new MyContact(contactName, phoneNumber,
						uri));
			}

			phoneCursor.close();
		}
	}

	/**
	 * @param contactId 联系人ID
	 * @return 头像图片
	 */
	public  Uri getPhotoUri(long contactId) {

		// Returns the contact's photo URI only when a Data row with the photo MIME type exists for
		// contactId; a null cursor, no matching row or any exception yields null.
		try {
			Cursor cur = this.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					"contact_id=" + contactId + " AND mimetype='vnd.android.cursor.item/photo'",
					null,
					null);
			if (cur != null) {
				if (!cur.moveToFirst()) {
					return null; // no photo
				}
			} else {
				return null; // error in cursor process
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		
		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * One phone-book entry as listed; isAdded is set on tap, but the button state is decided from
	 * psNum.
	 */
	class MyContact {
		public String name;
		public String num;
		public Uri upic;
		public boolean isAdded = false;

		public MyContact(String name, String num, Uri upic) {
			this.name = name;
			this.num = num;
			this.upic = upic;
		}

		@Override
		public String toString() {
			return "MyContact [name=" + name + ", num=" + num + ", upic="
					+ upic + "]";
		}
	}
	
	/**
	 * Copies all contacts into the shown list, then drops those whose name and number both miss
	 * the trimmed, lower-cased filter. Example: " Li " becomes "li"; "Lily" stays by name, while
	 * "Wang" with number "13800000000" is removed. When Utils.isEmpty reports the filter empty,
	 * every contact stays.
	 */
	private void update() {
		// Cleared and refilled in place because this is the same list instance handed to the
		// adapter.
		mFilterPatientList.clear();
		if (mContacts != null) {
			mFilterPatientList.addAll(mContacts);
		}
		if (!Utils.isEmpty(mFilterName)) {
			String filterName = mFilterName.trim().toLowerCase();
			int len = mFilterPatientList.size();
			// Walking from the end means remove(i) shifts only elements already checked, so none
			// is skipped.
			for (int i = len - 1; i >= 0; i--) {
				MyContact cm = mFilterPatientList.get(i);
				if (!cm.name.toLowerCase().contains(filterName)
						&& // 如果名字和编码都不匹配，则移除
						(cm.num == null || !cm.num.toLowerCase().contains(
								filterName)))
					mFilterPatientList.remove(i);
			}
		}
	}
	
	public class CItem extends BaseInflatedItem<MyContact> {

		private ImageView imageUpic;
		private TextView textName;
		private TextView textPhone;
		private Button buttonAuth;

		public CItem(Context context) {
			super(context);
		}

		@Override
		protected int getLayoutID() {
			return R.layout.item_contact;
		}

		@Override
		protected void init() {
		}

		@Override
		protected void setData(MyContact data, int position) {
			textName.setText(data.name);
			textPhone.setText(data.num);
			if(psNum.contains(data.num)) buttonAuth.setVisibility(View.GONE);
			else buttonAuth.setVisibility(View.VISIBLE);
			if(data.upic != null) {
				imageUpic.setImageURI(data.upic);
			} else {
				imageUpic.setImageResource(R.drawable.ysk_header);
			}
		}

		@Override
		protected void findViews() {
			imageUpic = (ImageView) findViewById(R.id.image_upic);
			textName = (TextView) findViewById(R.id.text_name);
			textPhone = (TextView) findViewById(R.id.text_phone);
			buttonAuth = (Button) findViewById(R.id.button_auth);
			buttonAuth.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The number joins psNum before the save, so any row later bound for that number keeps
			// its button hidden; the Patient gets an empty third field and the current user's id.
			if (v == buttonAuth) {
				//add in contact
				psNum.add(getData().num);
				getData().isAdded = true;
				buttonAuth.setVisibility(View.GONE);
				Patient p = new Patient(getData().name,getData().num,"",UserInfoCache.getInstance().getUser().getId());
				DD.saveSingle(p);
			}
		}

	}
}
