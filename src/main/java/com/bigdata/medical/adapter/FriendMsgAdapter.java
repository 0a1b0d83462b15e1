/*
 * Binds friend-request rows through a ViewHolder stored in the row's tag, so recycled rows skip
 * the findViewById lookups. Every bind works out afresh whether the current user is the receiver.
 * That one flag picks the shown name, whether the buttons or the status text appear, and the
 * wording of the status. Both button listeners are attached again on each bind, so they always act
 * on the message the row shows now.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.FriendMsg;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.utils.UserInfoCache;

/**
 * Friend requests of a MessageActivity (the context must be one); rows read its msg_friend_list
 * live. A request to the current user that is still open (status 0) shows accept and reject, which
 * answer through MessageActivity.friend_result; other rows show the status (1 approved, 2
 * rejected) from the current user's side.
 */
public class FriendMsgAdapter extends BaseAdapter {

	/**
	 * The cast happens once in the constructor; any other kind of context fails there with
	 * ClassCastException.
	 */
	MessageActivity mContext;

	public FriendMsgAdapter(Context context) {
		mContext = (MessageActivity) context;
	}

	@Override
	public int getCount() {
		return mContext.msg_friend_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mContext.msg_friend_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView sender_name;
		public TextView msg_content;
		public TextView msg_status;
		public Button btn_accept;
		public Button btn_reject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// final so the click listeners below capture this row's message.
		final FriendMsg msg = mContext.msg_friend_list.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the root layout params of the row layout are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_msg_adapter, null);
			ViewHolder h = new ViewHolder();
			h.sender_name = (TextView) convertView.findViewById(R.id.sender_name);
			h.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			h.msg_status = (TextView) convertView.findViewById(R.id.msg_status);
			h.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
			h.btn_reject = (Button) convertView.findViewById(R.id.btn_reject);
			convertView.setTag(h);
		}
		// This works for fresh and recycled rows alike, because a fresh row was tagged just above.
		ViewHolder h = (ViewHolder) convertView.getTag();
		// String.valueOf lets receiver_id be compared with the id string from the user cache. A
		// request the user sent shows receiver_name instead of doctor_name.
		boolean received = String.valueOf(msg.receiver_id).equals(UserInfoCache.getInstance().getUser().getId());
		long status = msg.getNotification_status();
		// Only a request addressed to the user and still at status 0 can be answered; the user's
		// own pending request shows 等待验证 instead of buttons.
		boolean open = received && status == 0;
		h.sender_name.setText(received ? msg.doctor_name : msg.receiver_name);
		h.msg_content.setText(msg.notification_content);
		h.btn_accept.setVisibility(open ? View.VISIBLE : View.GONE);
		h.btn_reject.setVisibility(open ? View.VISIBLE : View.GONE);
		h.msg_status.setVisibility(open ? View.GONE : View.VISIBLE);
		// Example: status 1 reads 已接受 on a received row and 已通过 on a sent one. Any status other
		// than 0 or 1 falls to the rejected wording.
		if (status == 0) {
			h.msg_status.setText("等待验证");
		} else if (status == 1) {
			h.msg_status.setText(received ? "已接受" : "已通过");
		} else {
			h.msg_status.setText(received ? "已拒绝" : "被拒绝");
		}
		// Replaces the listener left by the message this recycled row showed before.
		h.btn_accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.friend_result(msg, true);
			}
		});
		h.btn_reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.friend_result(msg, false);
			}
		});
		return convertView;
	}
}
