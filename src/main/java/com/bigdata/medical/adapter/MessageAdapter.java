/*
 * Turns a list of consultation notes into chat rows for a list view, using a voice row for notes
 * of type 1 and a text row for all others. getView inflates a new row for each position, fills a
 * ViewHolder with the row's widgets, then passes it to handleTextMessage or handleVoiceMessage to
 * bind content and long-click handlers. The long-click handlers open ContextMenu from the hosting
 * activity with request code 3, so the activity must handle that result. sendEvent2Umeng reports
 * send timing and status of an EMMessage to MobclickAgent on the UI thread.
 */
package com.bigdata.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.ui.ContextMenu;
import com.bigdata.medical.utils.SmileUtils;
import com.bigdata.medical.utils.VoicePlayClickListener;
import com.easemob.chat.EMMessage;
import com.easemob.util.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 消息list adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";
	private String username;
	private Context context;
	private List<ConsultationNote> list;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Synchronized map from a string key to a Timer; Hashtable rejects null keys and values.
	 */
	private Map<String,Timer> timers = new Hashtable<String, Timer>();

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here; the list is kept by reference, so callers change it and then call refresh.
	 */
	public MessageAdapter(Context context, List<ConsultationNote> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Rebinds all visible rows after the shared list has been changed outside the adapter.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item类型数
	 */
	public int getViewTypeCount() {
		// Declares 14 row types to the list view even though createViewByMessage inflates only two
		// layouts.
		return 14;
	}

	/**
	 * Inflates with a null parent, so the row's root layout params from XML are not applied; any
	 * cons_type other than 1 falls back to the received text layout.
	 */
	private View createViewByMessage(ConsultationNote message, int position) {
		
		View view;
		switch (message.getCons_type()) {

		case 1:
			view = inflater.inflate(R.layout.row_received_voice, null);
			break;
		default:
			view = inflater.inflate(R.layout.row_received_message, null);
			break;
		}
		return view;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused and the holder is not stored as a tag, so each call inflates
		// and looks up views afresh.
		final ConsultationNote message =  list.get(position);
		View view = createViewByMessage(message, position);

		ViewHolder holder = new ViewHolder();

		if (message.getCons_type() == 1) // 语音
		{
			// Any exception during lookup is swallowed, so holder fields the layout lacks stay
			// null and only fail later when bound.
			try {
				holder.iv = ((ImageView) view.findViewById(R.id.iv_voice));
				holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_length);
				holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				holder.tv_username = (TextView) view.findViewById(R.id.iv_username);
				holder.iv_read_status = (ImageView) view.findViewById(R.id.iv_unread_voice);
				holder.time_time = (TextView)view.findViewById(R.id.timestamp);
			} catch (Exception e) {
			}
			
		}  				
		else{
			try {
				holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				holder.time_time = (TextView)view.findViewById(R.id.timestamp);
			} catch (Exception e) {
			}
		}

		// A cons_type other than 0 or 1 gets the text layout but no content, so it shows an empty
		// row.
		switch (message.getCons_type()) {
		// 根据消息type显示item
		case 0: // 文本
			handleTextMessage(message, holder, position);
			break;
		case 1: // 语音
			handleVoiceMessage(message, holder, position, view);
			break;
		
		default:
			// not supported
		}

		return view;
	}

	

	

	/**
	 * 文本
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(ConsultationNote message, ViewHolder holder, final int position) {
		// SmileUtils turns emoticon markers in the note text into a Spannable, which is set with
		// BufferType.SPANNABLE so the spans survive.
		Spannable span = SmileUtils.getSmiledText(context, message.getCons_content());
			// 设置内容
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);

			holder.time_time.setText(message.getCreation_time());
			holder.tv_username.setText(message.doctor_name);

		// 设置长按事件监听
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity
						.startActivityForResult((new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
								EMMessage.Type.TXT.ordinal()), 3);
				return true;
			}
		});

		
	}
	
	

	/**
	 * 语音
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleVoiceMessage(final ConsultationNote message, ViewHolder holder, final int position, View convertView) {
		
		File file = new File(message.getAmr_file());
		
		// Shows the recording length followed by a double quote, e.g. amr_time 12 displays as 12".
		holder.tv.setText(message.amr_time + "\"");
		holder.time_time.setText(message.getCreation_time());
		holder.tv_username.setText(message.doctor_name);

		// The play listener gets the note, the voice icon, the unread marker, this adapter and the
		// activity so it can drive playback and update the row.
		holder.iv.setOnClickListener(new VoicePlayClickListener(message, holder.iv, holder.iv_read_status, this, activity, username));
		
		// 设置长按事件监听
		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						(new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.VOICE.ordinal()),
						3);
				return true;
			}
		});
	}

	/**
	 * Holds a location and an address for a click handler on a row.
	 */
	class MapClickListener implements View.OnClickListener {

		LatLng location;
		String address;

		public MapClickListener(LatLng loc, String address) {
			location = loc;
			this.address = address;

		}

		@Override
		public void onClick(View v) {


		}


	}

	




	/**
	 * Posts to the UI thread, so the elapsed time is measured when the runnable runs and includes
	 * the queueing delay; e.g. start 1000 and run at 1450 gives 450 ms.
	 */
	private void sendEvent2Umeng(final EMMessage message, final long start) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The long difference is cast to int for both events, so a span longer than about
				// 24.8 days would wrap.
				long costTime = System.currentTimeMillis() - start;

				Map<String, String> params = new HashMap<String, String>();
				if (message.status == EMMessage.Status.SUCCESS) {
					params.put("status", "success");
				} else {
					params.put("status", "failure");
				}

				switch (message.getType()) {
				case TXT:
					MobclickAgent.onEventValue(activity, "text_msg", params, (int)costTime);
					MobclickAgent.onEventDuration(activity, "text_msg", (int)costTime);
					break;
				case IMAGE:
					MobclickAgent.onEventValue(activity, "img_msg", params, (int)costTime);
					MobclickAgent.onEventDuration(activity, "img_msg", (int)costTime);
					break;
				// Location messages are reported under the same text_msg event as text messages.
				case LOCATION:
					MobclickAgent.onEventValue(activity, "text_msg", params, (int)costTime);
					MobclickAgent.onEventDuration(activity, "text_msg", (int)costTime);
					break;
				case VIDEO:
					MobclickAgent.onEventValue(activity, "video_msg", params, (int)costTime);
					MobclickAgent.onEventDuration(activity, "video_msg", (int)costTime);
					break;
				case VOICE:
					MobclickAgent.onEventValue(activity, "voice_msg", params, (int)costTime);
					MobclickAgent.onEventDuration(activity, "voice_msg", (int)costTime);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Holds the widgets found in one row; only the fields set in getView for the row's type are
	 * non-null.
	 */
	public static class ViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar pb;
		
		ImageView staus_iv;
		ImageView head_iv;
		TextView tv_username;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		// 显示已读回执状态
		TextView tv_ack;
		// 显示送达回执状态
		TextView tv_delivered;
		
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		TextView time_time;
	}

}
