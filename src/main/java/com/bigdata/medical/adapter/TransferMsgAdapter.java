/*
 * Binds transfer rows with the holder pattern: the first inflate finds the three text views and
 * keeps them in the row's tag, and every later bind, fresh or recycled, only sets texts. Count and
 * items are read from the activity's list each time they are asked for, so after the activity
 * changes that list it must call notifyDataSetChanged for the rows to follow.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.TransferMsg;
import com.bigdata.medical.ui.MessageActivity;

/**
 * Patient transfer messages of a MessageActivity (the context must be one); rows read its
 * msg_transfer_list live and show the sender, the message and its time.
 */
public class TransferMsgAdapter extends BaseAdapter {

	/**
	 * Cast in the constructor; any other context fails there with ClassCastException.
	 */
	MessageActivity mContext;

	public TransferMsgAdapter(Context context) {
		mContext = (MessageActivity) context;
	}

	@Override
	public int getCount() {
		return mContext.msg_transfer_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mContext.msg_transfer_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView sender_name;
		public TextView msg_content;
		public TextView timestamp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferMsg msg = mContext.msg_transfer_list.get(position);
		if (convertView == null) {
			// No parent is given, so the root layout params of the row layout are dropped.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_msg_adapter, null);
			ViewHolder h = new ViewHolder();
			h.sender_name = (TextView) convertView.findViewById(R.id.sender_name);
			h.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			h.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			convertView.setTag(h);
		}
		ViewHolder h = (ViewHolder) convertView.getTag();
		// The sender is always doctor_name; unlike friend requests, there is no sent or received
		// switch.
		h.sender_name.setText(msg.doctor_name);
		h.msg_content.setText(msg.getNotification_content());
		// Shown as returned, without reformatting.
		h.timestamp.setText(msg.getCreation_time());
		return convertView;
	}
}
