/*
 * A custom LinearLayout that edits one RemindPlay reminder, made of a text field and an optional
 * recorded voice clip. show() must run before any interaction, because it supplies the context,
 * the record, the clip file name and the wake lock. Holding the press-to-speak button records
 * audio into that file name. A release that lasts at least one second attaches the clip to the
 * record and switches the view to its play area. The save button rebuilds the record and posts it
 * as JSON on a worker thread. save_handler then reports the result back on the view's thread, and
 * delete() clears the clip and shows the record area again.
 */
package com.bigdata.medical.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.bigdata.medical.utils.RollingDialogUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.utils.VoicePlayClickListener;
import com.easemob.util.VoiceRecorder;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class LinearLayoutRemindDIY extends LinearLayout {
	int lin;		
	EditText editText;
	TextView change;
	int edittext_1_1; 
	TextView long_l;
	int long_long;
	int layoutplay_off;
	int iv_voice_1_2;
	int mic_image;
	String trim;
	LinearLayout layoutplay;
	int btn_press_to_speak;
	RelativeLayout chat_press_speak_btn;
	ImageView play;
	ImageView delete;
	RelativeLayout layoutplay_of;
	View buttonPressToSpeak;
	int delet_1;
	int save_1;
	TextView save;
	int change_1;
	int text_1_1;
	int rl_bottom;
	int lin_1_1;
	int lin_1_2;
	int lin_1;
	String num;
	private ImageView micImage;
	Context context;
	/**
	 * Template id that the save button passes to save(); save() then overwrites this field with
	 * its argument.
	 */
	String templateid="U_DIY";
	String messsagetype="";
	String sendtype="0";
	String status= "";
	String Messagecontent="";
	String Amrfile="";
	RemindPlay remindPlay;
	String message_name;
	/**
	 * message_name and message_order are copied from the record in show() and carried into the
	 * rebuilt RemindPlay on every save.
	 */
	long message_order=0;

	protected static final int RESULT_CANCELED = 1;
	protected static final int RESULT_OK = 0;

	// 录音相关
	private VoiceRecorder voiceRecorder;
	Date curDateoff;
	Date curDateon;
	private String longTime;
	private String toChatUsername;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Inflates linear_remind_diy and binds the views, but the context field stays null until
	 * show() sets it, so the click and touch handlers depend on show() having run.
	 */
	public LinearLayoutRemindDIY(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.linear_remind_diy, this);
		editText = (EditText) findViewById(R.id.edittext_1_1);
		layoutplay = (LinearLayout) findViewById(R.id.rl_bottom);
		layoutplay_of=(RelativeLayout)findViewById(R.id.layoutplay_off);
		delete=(ImageView)findViewById(R.id.delet_1);
		save=(TextView)findViewById(R.id.save_1);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		micImage = (ImageView)findViewById(R.id.mic_image);
		long_l=(TextView)findViewById(R.id.long_long);
		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		chat_press_speak_btn=(RelativeLayout)findViewById(R.id.chat_press_speak_btn);
		play=(ImageView)findViewById(R.id.iv_voice_1_2);
		
		setListener();

	}
	@SuppressLint("Recycle")
	public LinearLayoutRemindDIY(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the clip name once per call: with num "3" and user id "12" it becomes "3_12_" plus
	 * the formatted current time plus ".amr". Every recording made after one show() therefore uses
	 * the same name.
	 */
	public void show(String num, String text,Context contexts,RemindPlay diylayout) {
		this.num=num;
		this.context=contexts;
		this.remindPlay=diylayout;
		this.message_name=diylayout.getMessage_name();
		this.message_order=diylayout.getDisp_order();
		this.editText.setText(text); 
		toChatUsername = num + "_" + UserInfoCache.getInstance().getUser().getId()
				+ "_" + Utils.formatShortDateTime(new Date()) + ".amr";
		wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		changePlayState();
	}
	
	
	
	/**
	 * Delete opens a confirmation dialog that is handed this view. Save validates the text and the
	 * clip before calling save().
	 */
	public void setListener() {
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    new DeleteDialog (context, "提示", "确认删除该录音吗？", 0,LinearLayoutRemindDIY.this).show();
		    
			}
		});
		
		save.setOnClickListener(new OnClickListener(){
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Blank input is replaced by the record's stored message_content, so a text is
				// always sent.
				trim=editText.getText().toString().trim();
					if(trim!=null&(!(trim.equals("")))){
						editText.setText(trim);
						editText.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText (context, "您输入的文字为空，获取默认提醒！", 2000).show();
						editText.setText(remindPlay.getMessage_content());
						editText.setVisibility(View.VISIBLE);
					}
				sendtype=remindPlay.getSend_type()+"";
				messsagetype=remindPlay.getMessage_type();
				Amrfile=remindPlay.getAmr_file();
				Messagecontent=editText.getText().toString().trim();
				// A null clip name is sent as "". If a name is set but its file is missing under
				// RecordVoice.VOICELOCATION, the click returns without saving and without any
				// message.
				if(Amrfile==null||Amrfile.equals("")){
					Amrfile="";
				}else{
					File file = new File(RecordVoice.VOICELOCATION+Amrfile);
					if (!file.exists()) {
					return;	
					}
				}
				save(templateid,messsagetype, sendtype,Messagecontent,Amrfile);
			}
		});
		
	}

	/**
	 * With a clip name, the play area is shown and the press area gets a VoicePlayClickListener
	 * built from a ConsultationNote that wraps the name. Otherwise the record area is shown. The
	 * cast requires show() to have received an Activity.
	 */
	private void changePlayState() {
		String file = remindPlay.getAmr_file();
		if (file != null && !file.equals("")) {
			ConsultationNote message = new ConsultationNote("", file, 0, "", 0);
			chat_press_speak_btn.setOnClickListener(new VoicePlayClickListener(message, play, null, null, (Activity) context, null));
			layoutplay.setVisibility(View.VISIBLE);
			layoutplay_of.setVisibility(View.GONE);
			
		} else {
			layoutplay.setVisibility(View.GONE);
			layoutplay_of.setVisibility(View.VISIBLE);
			
		}

	}
	/**
	 * Stores the arguments in fields because saveMode reads Amrfile later. It replaces remindPlay
	 * with a new instance that keeps the key id, enabled flag, name and order. The worker thread
	 * starts before the rolling dialog is shown.
	 */
	public void save(String templateid,String messsagetype,String sendtype,String Messagecontent,String Amrfile) {
		this.templateid=templateid;
		this.messsagetype=messsagetype;
		this.sendtype=sendtype;
		this.Messagecontent=Messagecontent;
		this.Amrfile=Amrfile;
		
		remindPlay=new RemindPlay(remindPlay.getKeyId(), templateid, messsagetype, Integer.parseInt(sendtype), Messagecontent, Amrfile ,remindPlay.getEnabled(),message_name,message_order);
		new Thread(saveMode).start();	
		RollingDialogUtils.show(context);
	}
	/**
	 * Runs off the view's thread. It sets the doctor id from the cached user, serialises the
	 * record with Gson, sends the JSON with the clip name, and parses the reply. It posts what 0
	 * only when "Code" is "200". Any other code, or any exception from the network, the parsing or
	 * a missing key, posts 1.
	 */
	public Runnable saveMode=new Runnable(){
		@Override
		public void run(){
			try{
				remindPlay.setDoctor_id(Integer.parseInt(UserInfoCache.getInstance().getUser().getId()));
				Gson gson = new Gson();
				String json_string = gson.toJson(remindPlay, com.bigdata.medical.db.RemindPlay.class);
				String rs = HttpRequest.saveMode_ture(json_string,Amrfile,remindPlay);
				remindPlay.getMessage_type();
					JSONObject object = new JSONObject(rs);
					if (object.getString("Code").contentEquals("200")) {
						save_handler.sendMessage(save_handler.obtainMessage(0));
					} else {
						save_handler.sendMessage(save_handler.obtainMessage(1));
					}	
			}catch(Exception e){
				Log.e("错误", String.valueOf(e.getMessage()));
			save_handler.sendMessage(save_handler.obtainMessage(1));
			}
		}
	};
		@SuppressLint("HandlerLeak")
		Handler save_handler=new Handler(){
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {
			// Both success (what 0) and failure dismiss the rolling dialog.
			if(msg.what==0){
				RollingDialogUtils.dismiss(context);
				Toast.makeText(context, "提交成功", 2000).show();
			} else {
				RollingDialogUtils.dismiss(context);
				Toast.makeText(context, "提交失败", 2000).show();
			}
			}	
		};
		
		private Drawable[] micImages;
		/**
		 * VoiceRecorder posts to this handler. msg.what indexes micImages, and nothing changes
		 * while micImages is null.
		 */
		private Handler micImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (micImages != null)
					micImage.setImageDrawable(micImages[msg.what]);
			}

		};
		private ImageView micImage_true;

		/**
		 * Returns true for up, move, and for a down that started recording. It returns false for
		 * other actions and for a down that was refused.
		 */
		class PressToSpeakListen implements OnTouchListener {
			@SuppressLint("SimpleDateFormat") public boolean onTouch(View v, MotionEvent event) {	
				boolean isPressed=false;
				micImage_true=micImage;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Without an SD card, or without RECORD_AUDIO granted to the fixed package
					// name, no recording starts and the down returns false.
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(context, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
						break;
					}
						boolean hasRecordPermission = (context.getPackageManager().checkPermission(
								Manifest.permission.RECORD_AUDIO, "com.bigdata.medical") == PackageManager.PERMISSION_GRANTED);
						if (hasRecordPermission) {
							v.setPressed(true);
							if (wakeLock.isHeld())
								wakeLock.acquire();
							if (VoicePlayClickListener.isPlaying)
								VoicePlayClickListener.currentPlayListener.stopPlayVoice();
							//微聊录音
							voiceRecorder = new VoiceRecorder(micImageHandler);
							voiceRecorder.startRecording(null, toChatUsername, context);

							//新的录音
							Environment.getExternalStorageDirectory();
							RecordVoice.getInstance().record(context, toChatUsername,micImage_true);
							curDateon = new Date(System.currentTimeMillis());
							isPressed=true;
						} 
					break;
				case MotionEvent.ACTION_UP:
					curDateoff = new Date(System.currentTimeMillis());
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					// A release above the view's top edge counts as a cancel. RecordVoice was
					// already stopped by the move that went above the edge.
					if (event.getY() < 0) {
						//微聊录音
						voiceRecorder.discardRecording();
					}
					else {// 正常录制结束
						//微聊录音
						voiceRecorder.discardRecording();
						try {
							//新的录音
							int length=(int)(curDateoff.getTime()-curDateon.getTime());
							length=length/1000;
							if(length>0){
							RecordVoice.getInstance().stoprecord();
							File f = new File(RecordVoice.VOICELOCATION+ toChatUsername);
							// Only a readable file is attached. The duration shows as, for
							// example, 2", and the name is stored in remindPlay, which reaches the
							// server only on the next save.
							if (f.canRead()) {							
								longTime=Integer.toString(length);
								long_l.setText(longTime+"\"");
								remindPlay.setAmr_file(toChatUsername);
								changePlayState();
							}
							}else{
								if(length==-1011){
									Toast.makeText(context, "无录音权限", 0).show();
									RecordVoice.getInstance().stoprecord();
								}else{
									Toast.makeText(context, "录音时间太短", 0).show();
									RecordVoice.getInstance().stoprecord();
								}
							}
							
						} catch (Exception e) {
								e.printStackTrace();
								RecordVoice.getInstance().resetMR();
								Toast.makeText(context, "请检查权限，重新尝试。" , 0).show();
						}
					}
					isPressed=true;
					break;
				case MotionEvent.ACTION_MOVE: {
					if (event.getY() < 0) {
						RecordVoice.getInstance().stoprecord();
					} 
					isPressed=true;
					break;
				}
				// Other actions, such as cancel, discard the VoiceRecorder clip and stop RecordVoice.
				default:
					if (voiceRecorder != null){
						voiceRecorder.discardRecording();}
					RecordVoice.getInstance().stoprecord();
					v.setPressed(false);
					break;
				}
				return isPressed;
			}
		}
		
		/**
		 * Swaps the visible areas and clears the record's clip name.
		 */
		public void delete(){
				// Only the record's clip name is cleared; the file on disk is left in place, and
				// the change is sent only by a later save.
				remindPlay.setAmr_file("");
				layoutplay.setVisibility(View.GONE);
				layoutplay_of.setVisibility(View.VISIBLE);
			}
		
		/**
		 * Releases the wake lock, stops any playback, and discards an active recording. The empty
		 * catch also absorbs the NullPointerException thrown when no recording was ever started.
		 */
		public void onPause() {
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();

			if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
				VoicePlayClickListener.currentPlayListener.stopPlayVoice();
			}

			try {
			if (voiceRecorder.isRecording()) {voiceRecorder.discardRecording();}
			} catch (Exception e) {
			}
		}
		
}
