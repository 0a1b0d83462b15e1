/*
 * Custom layout for one editable reminder entry. The attribute constructor reads fifteen resource
 * ids from the newlinear styleable and inflates the layout at index 0; show() must then run to
 * bind child views, listeners and stored state. Text edits and voice recordings are stored per
 * entry number in the "ABC" preferences under "showtext"+num and "showtime"+num. They are then
 * copied into a new RemindPlay, which save() uploads on a background thread. delete() clears the
 * stored length, and onPause releases the wake lock and stops playback and recording.
 */
package com.bigdata.medical.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.db.RemindPlay;
import com.bigdata.medical.utils.CommonUtils;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.RecordVoice;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.VoicePlayClickListener;
import com.easemob.util.VoiceRecorder;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class LinearLayoutDIY extends LinearLayout {

	EditText editText;
	TextView textView_set, change, delete, save;
	RelativeLayout layoutplay_of;
	String num;
	String trim;
	String message_name;
	long message_order;
	View buttonPressToSpeak;
	ImageView play;
	LinearLayout layoutplay;

	protected static final int RESULT_OK = 0;
	protected static final int RESULT_CANCELED = 1;
	private String toChatUsername;
	private ImageView micImage_true;

	private ImageView micImage;
	private Drawable[] micImages;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;

	Date curDateon;
	Date curDateoff;
	TextView long_l;
	private String longTime;
	Context context;

	/**
	 * templateid and sendtype start at "U_DIY" and "0". Before each upload messsagetype and
	 * sendtype are refreshed from remindPlay. Messagecontent and Amrfile change only when stored
	 * text is non-empty or a stored length is positive; otherwise they keep their earlier values,
	 * which start empty.
	 */
	String templateid = "U_DIY";
	String messsagetype = "";
	String sendtype = "0";
	String status = "";
	String Messagecontent = "";
	String Amrfile = "";
	RemindPlay remindPlay;

	int lin_1;
	int lin_1_1;
	int text_1_1;
	int edittext_1_1;
	int change_1;
	int save_1;
	int lin_1_2;
	int rl_bottom;
	int iv_voice_1_2;
	int long_long;
	int delet_1;
	int layoutplay_off;
	int mic_image;
	int btn_press_to_speak;
	int lin;

	/**
	 * This constructor reads no attributes and inflates nothing, while show() depends on the ids
	 * and layout that only the attribute constructor sets.
	 */
	public LinearLayoutDIY(Context context) {
		super(context);
	}

	@SuppressLint("Recycle")
	public LinearLayoutDIY(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// The indexes follow the attribute order of the newlinear styleable. Index 0 is the
			// layout to inflate and 1 to 14 are child view ids; a missing attribute yields 0.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.newlinear);
			lin_1 = a.getResourceId(1, 0);
			lin_1_1 = a.getResourceId(2, 0);
			text_1_1 = a.getResourceId(3, 0);
			edittext_1_1 = a.getResourceId(4, 0);
			change_1 = a.getResourceId(5, 0);
			save_1 = a.getResourceId(6, 0);
			lin_1_2 = a.getResourceId(7, 0);
			rl_bottom = a.getResourceId(8, 0);
			iv_voice_1_2 = a.getResourceId(9, 0);
			long_long = a.getResourceId(10, 0);
			delet_1 = a.getResourceId(11, 0);
			layoutplay_off = a.getResourceId(12, 0);
			mic_image = a.getResourceId(13, 0);
			btn_press_to_speak = a.getResourceId(14, 0);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lin = a.getResourceId(0, 0);
			// Inflating with a null parent drops the root's XML layout params, so addView applies
			// LinearLayout defaults.
			addView(inflater.inflate(lin, null));
		}
	}

	/**
	 * Binds entry num1 with its default text. num1 must be a decimal integer string, because the
	 * save and recording paths parse it. context1 must be an Activity, because it is cast for the
	 * play listener.
	 */
	public void show(String num1, final String text, Context context1,
			RemindPlay remindPlay) {
		num = num1;
		context = context1;
		this.remindPlay = remindPlay;
		message_name = remindPlay.getMessage_name();
		message_order = remindPlay.getDisp_order();
		textView_set = (TextView) findViewById(text_1_1);
		// The default text is stored only when nothing is stored yet, so an edit survives later
		// calls to show().
		SharedPreferences SP = context.getSharedPreferences("ABC", 0);
		String SET = SP.getString("showtext" + num, "");
		if (SET.equals("")) {
			SharedPreferences.Editor editor = SP.edit();
			editor.putBoolean("silentMode", true);
			editor.putString("showtext" + num, text);
			editor.commit();
		}
		textView_set.setText(text);
		layoutplay = (LinearLayout) findViewById(rl_bottom);
		layoutplay_of = (RelativeLayout) findViewById(layoutplay_off);
		delete = (TextView) findViewById(delet_1);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出对话框
				DeleteDialog dd = new DeleteDialog(context, "提示", "是否删除？",
						0, LinearLayoutDIY.this);
				dd.show();
			}
		});
		change = (TextView) findViewById(change_1);
		editText = (EditText) findViewById(edittext_1_1);
		save = (TextView) findViewById(save_1);
		// Switches to edit mode: the editor and save button replace the text and change button.
		// Saving switches back.
		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editText.setVisibility(View.VISIBLE);
				textView_set.setVisibility(View.GONE);
				change.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
			}

		});
		save.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				trim = editText.getText().toString().trim();
				// 点击后将editText变成textview,保存,并与数据库整合
				if (trim != null & !trim.equals("")) {
					textView_set.setText(trim);
					textView_set.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					change.setVisibility(View.VISIBLE);
					save.setVisibility(View.GONE);
					// Non-empty input is shown and stored first, then read back with the stored
					// recording length, so the upload carries the new text and the audio file if
					// one exists.
					SharedPreferences SP = context.getSharedPreferences("ABC",
							0);
					SharedPreferences.Editor editor = SP.edit();
					editor.putBoolean("silentMode", true);
					editor.putString("showtext" + num, trim);
					editor.commit();
					// num must parse as an int here. For num "3", this reads showtime3 and
					// showtext3, and a positive showtime3 sets Amrfile to "3.amr".
					int num_int = Integer.parseInt(num);
					sendtype = remindPlay.getSend_type() + "";
					messsagetype = remindPlay.getMessage_type();
					SharedPreferences preferences = context
							.getSharedPreferences("ABC", 0);
					long showtime = preferences.getLong("showtime" + num_int, 0);
					String showtext = preferences
							.getString("showtext" + num_int, "");
					if (showtime > 0) {
						Amrfile = num_int + ".amr";
					}
					if (!showtext.equals("")) {
						Messagecontent = showtext;
					}
					save(templateid, messsagetype, sendtype, Messagecontent,
							Amrfile);
				} else {
					// Empty input stores and shows the default text again but uploads nothing.
					Toast.makeText(context, "您输入的为空，获取默认提醒！", 2000).show();
					SharedPreferences SP = context.getSharedPreferences("ABC",
							0);
					SharedPreferences.Editor editor = SP.edit();
					editor.putBoolean("silentMode", true);
					editor.putString("showtext" + num, text);
					editor.commit();
					textView_set.setText(text);
					textView_set.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					change.setVisibility(View.VISIBLE);
					save.setVisibility(View.GONE);

				}
			}
		});
		buttonPressToSpeak = findViewById(btn_press_to_speak);
		micImage = (ImageView) findViewById(mic_image);
		long_l = (TextView) findViewById(long_long);

		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The screen-dim wake lock is released on touch release and in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"demo");

		// The play button plays num + ".amr", the same name that recording writes; entry 3 plays
		// "3.amr".
		ConsultationNote c = new ConsultationNote("", num + ".amr", 0, "", 0);
		play = (ImageView) findViewById(iv_voice_1_2);
		play.setOnClickListener(new VoicePlayClickListener(c, play, null, null,
				(Activity) context, null));
		SharedPreferences preferences = context.getSharedPreferences("ABC", 0);
		long showtime = preferences.getLong("showtime" + num, 0);
		String showtext = preferences.getString("showtext" + num, "");

		// A stored length above 0 means a recording exists. The player and delete button are
		// shown, the record layout is hidden, and the seconds are labelled with a trailing double
		// quote, so 12 shows 12".
		if (showtime > 0) {

			layoutplay.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			layoutplay_of.setVisibility(View.GONE);
			long_l.setText(showtime + "\"");
		}
		// Stored text takes precedence over the default passed in.
		if (!showtext.equals("")) {
			textView_set.setText(showtext);
		} else {
			textView_set.setText(text);
		}
	}

	@SuppressLint("SimpleDateFormat")
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The entry number is the file name stem for the recording.
			toChatUsername = num;
			micImage_true = micImage;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording needs external storage and the RECORD_AUDIO permission for package
				// com.bigdata.medical. Returning false from ACTION_DOWN stops this listener from
				// receiving the rest of the gesture.
				if (!CommonUtils.isExitsSdcard()) {
					String st4 = "发送语音需要sdcard支持！";
					Toast.makeText(context, st4, Toast.LENGTH_SHORT).show();
					return false;
				}
				boolean ispermission = false;
				int checkSelfPermission = context
						.getPackageManager()
						.checkPermission(Manifest.permission.RECORD_AUDIO,
								"com.bigdata.medical");
				if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
					ispermission = true;
				} else {
					ispermission = false;
				}
				if (!ispermission) {
					return false;
				}

				v.setPressed(true);
				if (wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				// Any voice already playing is stopped so playback and recording do not overlap.
				if (VoicePlayClickListener.isPlaying)
					VoicePlayClickListener.currentPlayListener
							.stopPlayVoice();

				// Both recorders are started, but both release paths discard voiceRecorder's
				// recording, so the file kept is the one RecordVoice writes.
				voiceRecorder = new VoiceRecorder(micImageHandler);
				voiceRecorder.startRecording(null, toChatUsername, context);
				Environment.getExternalStorageDirectory();
				RecordVoice.getInstance().record(context, toChatUsername,
						micImage_true);
				// Start time of the press; the duration is measured from here on release.
				curDateon = new Date(System.currentTimeMillis());

				return true;

			case MotionEvent.ACTION_MOVE: {
				// Negative Y means the finger has moved above the button's top edge. Recording
				// stops then, and releasing there discards it.
				if (event.getY() < 0) {
					RecordVoice.getInstance().stoprecord();
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				curDateoff = new Date(System.currentTimeMillis());
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					voiceRecorder.discardRecording();
					try {
						// Duration is truncated to whole seconds: a 1800 ms press gives 1800 /
						// 1000 = 1. Anything under 1000 ms gives 0, which leads to the too-short
						// toast.
						int length = (int) (curDateoff.getTime() - curDateon
								.getTime());
						length = length / 1000;
						if (length > 0) {
							RecordVoice.getInstance().stoprecord();
							File file = new File(RecordVoice.VOICELOCATION
									+ toChatUsername + ".amr");
							// The length is stored under showtime+num and uploaded only if the
							// file under RecordVoice.VOICELOCATION is readable.
							if (file.canRead()) {
								longTime = Integer.toString(length);
								long_l.setText(longTime + '"');
								layoutplay.setVisibility(View.VISIBLE);
								delete.setVisibility(View.VISIBLE);
								layoutplay_of.setVisibility(View.GONE);
								SharedPreferences SP = context
										.getSharedPreferences("ABC", 0);
								SharedPreferences.Editor editor = SP.edit();
								editor.putBoolean("silentMode", true);
								editor.putLong("showtime" + num,
										Long.parseLong(longTime));
								editor.commit();
								// Same read-back as the text save: a positive stored length sets
								// Amrfile to num + ".amr", and stored text sets Messagecontent.
								int num_int = Integer.parseInt(num);
								sendtype = remindPlay.getSend_type() + "";
								messsagetype = remindPlay.getMessage_type();
								SharedPreferences preferences = context
										.getSharedPreferences("ABC", 0);
								long showtime = preferences.getLong("showtime"
										+ num_int, 0);
								String showtext = preferences.getString(
										"showtext" + num_int, "");
								if (showtime > 0) {
									Amrfile = num_int + ".amr";
								}
								if (!showtext.equals("")) {
									Messagecontent = showtext;
								}
								save(templateid, messsagetype, sendtype,
										Messagecontent, Amrfile);
							}
						} else if (length == -1011){ // 没有被授权录音权限
							Toast.makeText(context, "无录音权限",
									Toast.LENGTH_SHORT).show();
							RecordVoice.getInstance().stoprecord();
						} else { 
							// 录音时间太短
							Toast.makeText(context, "录音时间太短",
									Toast.LENGTH_SHORT).show();
							RecordVoice.getInstance().stoprecord();
						}
					} catch (Exception e) {
						// Any failure on this path, such as a non-numeric num, ends with a
						// permission hint toast.
						e.printStackTrace();
						Toast.makeText(context, "请检查权限，重新尝试。",
								Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			default:
				// Other actions, such as a cancel, discard both recordings and clear the pressed
				// state.
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				RecordVoice.getInstance().stoprecord();
				v.setPressed(false);
				return false;
			}
		}

	}

	/**
	 * Copies the values into fields and rebuilds remindPlay. The rebuild keeps the key id and
	 * enabled flag of the previous object and the name and order captured in show(). sendtype must
	 * parse as an int. The upload then starts on a new thread.
	 */
	public void save(String templateid, String messsagetype, String sendtype,
			String Messagecontent, String Amrfile) {
		this.templateid = templateid;
		this.messsagetype = messsagetype;
		this.sendtype = sendtype;
		this.Messagecontent = Messagecontent;
		this.Amrfile = Amrfile;
		remindPlay = new RemindPlay(remindPlay.getKeyId(), templateid,
				messsagetype, Integer.parseInt(sendtype), Messagecontent,
				Amrfile, remindPlay.getEnabled(), message_name, message_order);
		// The upload runs off the UI thread and reports back through save_handler, which runs on
		// the thread that created this view.
		new Thread(saveMode).start();
	}

	/**
	 * 保存修改过的模板列表
	 */
	public Runnable saveMode = new Runnable() {

		@Override
		public void run() {
			try {
				// The current user's id, parsed as an int, is set before Gson serializes
				// remindPlay. The JSON and the Amrfile name then go to HttpRequest.saveMode_ture.
				remindPlay.setDoctor_id(Integer.parseInt(UserInfoCache.getInstance().getUser().getId()));
				String value = new Gson().toJson(remindPlay, RemindPlay.class);
				String rs = HttpRequest.saveMode_ture(value, Amrfile,remindPlay);
				Log.i("rs", rs);
				JSONObject json = new JSONObject(rs);
				// The reply sends message 0 when "Code" is "200" and message 1 otherwise. Any
				// exception, including a missing Code field or a network error, is only logged.
				if (json.getString("Code").contentEquals("200")) {
					save_handler.sendMessage(save_handler.obtainMessage(0));
				} else {
					save_handler.sendMessage(save_handler.obtainMessage(1));
				}
			} catch (Exception e) {
				Log.e("错误", String.valueOf(e.getMessage()));
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	Handler save_handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Only success shows a toast; message 1 is ignored.
			if (msg.what == 0) {
				Toast.makeText(context, "保存成功", 2000).show();
			}
		}
	};
	
	/**
	 * msg.what is used as the index into micImages to change the mic image. Nothing happens while
	 * micImages is null.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			if (micImages != null)
				micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	/**
	 * The host must call this. If voiceRecorder was never created, isRecording throws, and the
	 * empty catch absorbs it.
	 */
	public void onPause() {
		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();
		}

		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try {
			if (voiceRecorder.isRecording()) {
				// 停止录音
				voiceRecorder.discardRecording();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Resets only the recording state. Storing 0 under showtime+num makes the next show() treat
	 * the entry as having no recording, but the .amr file is not removed. show() must have run
	 * first, because this uses its views and context.
	 */
	public void delete() {
		SharedPreferences SP = context.getSharedPreferences("ABC", 0);
		SharedPreferences.Editor editor = SP.edit();
		layoutplay.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		layoutplay_of.setVisibility(View.VISIBLE);
		editor.putBoolean("silentMode", true);
		editor.putLong("showtime" + num, 0l);
		editor.commit();
	}
}
