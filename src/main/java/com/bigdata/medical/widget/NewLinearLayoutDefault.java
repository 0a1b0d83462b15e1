/*
 * Shows a reminder's text, plays its stored AMR voice clip, and records a new clip with a
 * press-to-talk touch listener. show() binds a number, text and RemindPlay, and builds the wake
 * lock that the listener later acquires and releases. The listener saves the clip through
 * RecordVoice in a file named after that number. It stores the clip's length in seconds in shared
 * preferences. onPause() stops playback and any recording and releases the wake lock.
 */
package com.bigdata.medical.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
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
import com.bigdata.medical.utils.RecordVoice;
import com.bigdata.medical.utils.VoicePlayClickListener;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.util.Date;

public class NewLinearLayoutDefault extends LinearLayout {

	private PowerManager.WakeLock wakeLock;
	private VoiceRecorder voiceRecorder;
	private String toChatUsername;
	private String longTime;
	private Drawable[] micImages;
	TextView textView_set;
	ImageView play;
	RelativeLayout chat_press_speak_btn,layoutplay_of;
	LinearLayout layoutplay;
	TextView change,save,delete;
	View buttonPressToSpeak;
	private ImageView micImage,micImage_true;
	TextView long_l;
	Context context;
	RemindPlay remindPlay;
	int save_1,delet_1,change_1,btn_press_to_speak,iv_voice_1_2,edittext_1_1,text_1_1,lin_1,lin_1_1,lin_1_2,rl_bottom,lin,mic_image,layoutplay_off,long_long;
	String num,trim;
	Date curDateon,curDateoff;
	EditText editText;
	
	/**
	 * Only this constructor inflates the layout and looks up the child views, and show() and the
	 * touch listener read those fields, so the view must be built this way before show() is
	 * called.
	 */
	public NewLinearLayoutDefault(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.linear_remind_default, this);
		
		textView_set = (TextView) findViewById(R.id.text_1_1);
		
		play = (ImageView) findViewById(R.id.iv_voice_1_2);
		
		chat_press_speak_btn = (RelativeLayout) findViewById(R.id.chat_press_speak_btn);
		
		layoutplay = (LinearLayout) findViewById(R.id.rl_bottom);
		
		layoutplay_of = (RelativeLayout) findViewById(R.id.layoutplay_off);
		
		change = (TextView) findViewById(R.id.change_1);
		
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		micImage = (ImageView) findViewById(R.id.mic_image);
		
		long_l = (TextView) findViewById(R.id.long_long);
	}
	
	@SuppressLint("Recycle")
	public NewLinearLayoutDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must run before any touch reaches PressToSpeakListen, because it sets num, context and the
	 * wake lock, which the listener uses without null checks.
	 */
	public void show(String num,String text,Context context,RemindPlay remindPlay){
		
		this.num = num;
		
		this.remindPlay = remindPlay;
		
		this.context = context;
		
		textView_set.setText(text);
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		
		change.setVisibility(View.GONE);
		
		// A null or empty file name hides the playback row; otherwise a ConsultationNote wrapping
		// the file goes to a VoicePlayClickListener, which plays the clip when the button is
		// clicked.
		String file = remindPlay.getAmr_file();
		if(file != null && !file.equals("")){
			layoutplay.setVisibility(View.VISIBLE);
			ConsultationNote message = new ConsultationNote("", file, 0, "", 0);
			chat_press_speak_btn.setOnClickListener(new VoicePlayClickListener(message, play, null, null, (Activity)context, null));
			
		}else{
			layoutplay.setVisibility(View.GONE);
		}
		// The length label starts as 5 followed by a double-quote mark whether or not a clip
		// exists; a later kept recording replaces it with its measured seconds.
		longTime = Integer.toString(5);
		long_l.setText(longTime+'"');
		layoutplay_of.setVisibility(View.GONE);
	}
	
	public void onPause() {
		if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if (VoicePlayClickListener.isPlaying &&
                VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }

        // voiceRecorder stays null until the first press, so the empty catch also absorbs the
        // exception raised when nothing was ever recorded.
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
            	voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
        }
	}
	
	/**
	 * Press-to-talk handler: down starts recording, sliding above the view stops it, up decides
	 * whether to keep the clip, and any other action throws everything away.
	 */
	@SuppressLint("SimpleDateFormat")
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			toChatUsername = num;
			micImage_true = micImage;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false on down means the view gets no later events of this gesture, so
				// no recording state is left to clean up.
				if (!CommonUtils.isExitsSdcard()) {
					String st4 = "发送语音需要sdcard支持！";
					Toast.makeText(context, st4, 0).show();
					return false;
				}

				boolean recording = false;
				int res = context.getPackageManager().checkPermission(
						Manifest.permission.RECORD_AUDIO,
						"com.bigdata.medical");
				if (res == PackageManager.PERMISSION_GRANTED) {
					recording = true;
				}

				if (!recording) {
					return false;
				}
				v.setPressed(true);
				
				if (!wakeLock.isHeld())
					wakeLock.acquire();
				if (VoicePlayClickListener.isPlaying)
					VoicePlayClickListener.currentPlayListener.stopPlayVoice();
				// Two recorders start here: the VoiceRecorder reports through micImageHandler,
				// while RecordVoice writes the clip under toChatUsername, which ACTION_UP may
				// keep.
				voiceRecorder = new VoiceRecorder(micImageHandler);
				voiceRecorder.startRecording(null, toChatUsername,
						context);
				Environment.getExternalStorageDirectory();
				RecordVoice.getInstance().record(context,toChatUsername,micImage_true);
				curDateon = new Date(System.currentTimeMillis());	
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger has slid above the top of the view, which stops
				// the RecordVoice clip early.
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
					// stop recording and keep the voice file
					try {
						// The VoiceRecorder's output is discarded in both branches; the file that
						// is kept is the one RecordVoice wrote.
						voiceRecorder.discardRecording();
						// Integer division truncates to whole seconds before the float conversion:
						// 2,700 ms gives 2, and anything under 1,000 ms gives 0, which falls
						// through to the too-short message.
						int length = (int) (curDateoff.getTime()-curDateon.getTime());
						float sec = length /1000;
						int toi = (int) sec;
						if (toi > 0 ) {
							RecordVoice.getInstance().stoprecord();
							// The clip is accepted only if the file at VOICELOCATION plus the
							// username plus .amr can be read; otherwise the row stays unchanged
							// and no message is shown.
							File file = new File(RecordVoice.VOICELOCATION+toChatUsername+".amr");
							if(file.canRead()){
								longTime = Integer.toString(toi);
								long_l.setText(longTime+'"');
								layoutplay.setVisibility(View.VISIBLE);
								if (delete != null)
									delete.setVisibility(View.VISIBLE);
								layoutplay_of.setVisibility(View.GONE);
								
								// Stores the length in seconds under showtime followed by num,
								// e.g. showtime7 for num 7, in the ABC preferences file; commit()
								// writes synchronously.
								SharedPreferences preferences = 
										context.getSharedPreferences("ABC", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("silentMode", true);
								editor.putLong("showtime"+num, Long.parseLong(longTime));
								editor.commit();
							}
							
						} else if (toi == -1011) {
							Toast.makeText(context,"无录音权限",Toast.LENGTH_SHORT).show();
							RecordVoice.getInstance().stoprecord();
						} else {
							Toast.makeText(context, "录音时间太短",Toast.LENGTH_SHORT).show();
							RecordVoice.getInstance().stoprecord();
						}
					} catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, "请检查权限，重新尝试。",Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			// Any other action, such as ACTION_CANCEL, discards both recordings, unpresses the
			// view and releases the wake lock.
			default:
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				RecordVoice.getInstance().stoprecord();
				v.setPressed(false);
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
				return false;
			}
		}
	}
	
	/**
	 * Swaps the mic image by using msg.what as an index into micImages, and does nothing while
	 * that array is null.
	 */
	private Handler micImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			if (micImages != null)
				micImage.setImageDrawable(micImages[msg.what]);
		}
	};
}
