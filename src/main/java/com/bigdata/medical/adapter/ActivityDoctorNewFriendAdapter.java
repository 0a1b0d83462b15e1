/*
 * Shows friend-request notifications between doctors, each row with the other party's name and
 * avatar plus either a status label or an accept button. getView inflates a row once, caches its
 * widgets in a ViewHolder set as the view's tag, and then initializeViews fills that holder from
 * the entity at the position. Which side of the request the current user is on comes from
 * comparing the cached user id with the receiver id, and notification_status picks the text.
 * Pressing accept starts a NewFriendAgreeInfo runnable on a new thread with the constructor's
 * handler.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.DoctorNewFrientResult;
import com.bigdata.medical.runnable.NewFriendAgreeInfo;
import com.bigdata.medical.utils.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ActivityDoctorNewFriendAdapter extends BaseAdapter {

	private List<DoctorNewFrientResult> mResultEntities = new ArrayList<DoctorNewFrientResult>();// 集合
	private Context mContext;// 上下文
	private LayoutInflater mLayoutInflater;// 将布局文件转化成View对象
	/**
	 * Reassigned each time a row is inflated; each row reads its own holder back from the view
	 * tag, so this field only holds the latest one.
	 */
	private ViewHolder mViewHolder;
	private Handler mHandler;
	List<String> mDoctor = new ArrayList<String>();

	// 构造函数
	public ActivityDoctorNewFriendAdapter(List<DoctorNewFrientResult> mResultEntities, Context mContext,
			Handler handler) {
		this.mResultEntities = mResultEntities;
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		mHandler = handler;
	}

	// 得到条目数
	@Override
	public int getCount() {
		return mResultEntities.size();
	}

	// 根据序号获取改对象
	@Override
	public Object getItem(int position) {
		return mResultEntities.get(position);
	}

	// 根据序号获取对象的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 转化成View对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 再进行一次判断
		if (convertView == null) {
			// 实例化控件
			convertView = mLayoutInflater.inflate(R.layout.activity_dortor_new_friend_listview_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.listview_item_imageView);
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.listview_item_textview_name);
			mViewHolder.mTime = (TextView) convertView.findViewById(R.id.listview_item_textview_zhiwu);
			mViewHolder.mMessage = (Button) convertView.findViewById(R.id.listview_item_textview_num);
			mViewHolder.mButton = (Button) convertView.findViewById(R.id.listview_item_button_num);
			convertView.setTag(mViewHolder);
		}
		// 实例化控件的属性值
		initializeViews(mResultEntities.get(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	// 设置控件属性值
	private void initializeViews(final DoctorNewFrientResult mResultEntity, ViewHolder mViewHolder) {
		// Both buttons start hidden because recycled rows keep the visibility set for their
		// previous entity; each branch below shows only the one it needs.
		mViewHolder.mButton.setVisibility(View.GONE);
		mViewHolder.mMessage.setVisibility(View.GONE);
		// Needs a logged-in user in UserInfoCache; when this id equals receiver_id the request was
		// sent to this user, so the sender's doctor fields are shown.
		final String uid = UserInfoCache.getInstance().getUser().getId();
		if (uid.equals(mResultEntity.getReceiver_id())) {
			mViewHolder.mName.setText(mResultEntity.getDoctor_name());
			x.image().bind(mViewHolder.mImageView, mResultEntity.getDoctor_image());
			// Status 0 is treated as pending, 1 as accepted and any other value as refused; only a
			// pending request received by this user gets the accept button.
			if(mResultEntity.getNotification_status()==0){
				mViewHolder.mTime.setText(mResultEntity.getDoctor_name() + "申请成为您的好友");
				mViewHolder.mButton.setVisibility(View.VISIBLE);
				mViewHolder.mButton.setText("接受");
			}else if(mResultEntity.getNotification_status()==1){
				mViewHolder.mTime.setText("申请成为您的好友");
				mViewHolder.mMessage.setVisibility(View.VISIBLE);
				mViewHolder.mMessage.setText("已接受");
			}else{
				mViewHolder.mTime.setText("您向"+mResultEntity.getReceiver_name()+"发出的好友申请");
				mViewHolder.mMessage.setVisibility(View.VISIBLE);
				mViewHolder.mMessage.setText("已拒绝");
			}
		} else {
			mViewHolder.mName.setText(mResultEntity.getReceiver_name());
			x.image().bind(mViewHolder.mImageView, mResultEntity.getReceiver_image());
			// Here this user sent the request, so the receiver's name and image are shown, and
			// status 0, 1 or any other value gives waiting, passed or refused.
			if(mResultEntity.getNotification_status()==0){
				mViewHolder.mTime.setText("您向"+mResultEntity.getReceiver_name()+"发出的好友申请");
				mViewHolder.mMessage.setVisibility(View.VISIBLE);
				mViewHolder.mMessage.setText("等待验证");
			}else if(mResultEntity.getNotification_status()==1){
				mViewHolder.mTime.setText("您向"+mResultEntity.getReceiver_name()+"发出的好友申请");
				mViewHolder.mMessage.setVisibility(View.VISIBLE);
				mViewHolder.mMessage.setText("已通过");
			}else{
				mViewHolder.mTime.setText("您向"+mResultEntity.getReceiver_name()+"发出的好友申请");
				mViewHolder.mMessage.setVisibility(View.VISIBLE);
				mViewHolder.mMessage.setText("被拒绝");
			}
		}
		// The listener is set on every row, but the button is visible only in the
		// received-and-pending case, so clicks come only from that case.
		mViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("NewFriendAgreeInfo", "11111");
				String doctor_id;
				String intr_id;
				// In the reachable case doctor_id becomes this user's id and intr_id the
				// requester's; the else branch swaps them for a request this user sent.
				if (uid.equals(mResultEntity.getReceiver_id())) {
					doctor_id = mResultEntity.getReceiver_id();
					intr_id = mResultEntity.getDoctor_id();
				} else {
					doctor_id = mResultEntity.getDoctor_id();
					intr_id = mResultEntity.getReceiver_id();
				}
				NewFriendAgreeInfo mNewFriendAgreeInfo = new NewFriendAgreeInfo(mHandler, doctor_id, intr_id);
				// A new thread is started per click, so repeated taps start repeated requests.
				new Thread(mNewFriendAgreeInfo).start();
			}
		});
	}

	private class ViewHolder {
		private ImageView mImageView;
		private TextView mName;
		private TextView mTime;
		private Button mMessage;
		private Button mButton;
	}
}
