/*
 * Shows the owning MessageActivity's msg_system_list as rows of sender name and notification
 * content, one row per SystemMsg. The context passed in must be a MessageActivity, because both
 * the count and each row's data are read from that activity's list every time.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.SystemMsg;
import com.bigdata.medical.ui.MessageActivity;

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

	MessageActivity mContext;

	public SystemMsgAdapter(Context context) {
		mContext = (MessageActivity) context;
	}

	@Override
	public int getCount() {
		return mContext.msg_system_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	List<Patient> mPatientDatas;

	class ViewHolder {
		public TextView sender_name;
		public TextView msg_content;
		public LinearLayout msg_linear;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMsg msg = mContext.msg_system_list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_msg_adapter, null);
			ViewHolder h = new ViewHolder();
			h.sender_name = (TextView) convertView.findViewById(R.id.sender_name);
			h.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			h.msg_linear = (LinearLayout) convertView.findViewById(R.id.msg_linear);
			convertView.setTag(h);
		}

		ViewHolder h = (ViewHolder) convertView.getTag();
		// The row's position is stored as an Integer tag and the shared listener is attached on
		// every bind, so after recycling the tag always names the row that is currently shown.
		h.msg_linear.setTag(position);
		h.msg_linear.setOnClickListener(linear_click);
		
		h.sender_name.setText(msg.doctor_name);
		h.msg_content.setText(msg.getNotification_content());
		return convertView;
	}
	
	OnClickListener linear_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads back the Integer position that getView stored in the clicked row's tag.
			int position = (Integer) v.getTag();
		}
	};
}
