/*
 * Click handler for a voice-note row, built from a ConsultationNote. A click opens the loading
 * dialog and starts a background thread that makes sure the AMR file is stored under
 * RecordVoice.VOICELOCATION. The thread then posts code 5 (play), 6 (server error) or 7 (file
 * missing) to save_handler. On the UI thread the handler closes the dialog and either plays the
 * file or shows a toast. The static isPlaying and currentPlayListener flags are shared by all
 * instances, so starting one voice stops the one already playing.
 */
package com.bigdata.medical.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.ui.RemindActivityDefault;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音消息点击
 */
public class VoicePlayClickListener implements View.OnClickListener {
	 /**
	  * Set true only after a successful start in playVoice, and reset in stopPlayVoice.
	  */
	 public static boolean isPlaying = false;
	 public static VoicePlayClickListener currentPlayListener = null;
	 private EMMessage.ChatType chatType;
	 
	 Activity activity;
	
	    ConsultationNote message;	   
	    VoiceMessageBody voiceBody;
	    ImageView iv_read_status;
	    // 显示语音图标的控件
	    ImageView voiceIconView;

	    private AnimationDrawable voiceAnimation = null;
	    MediaPlayer mediaPlayer = null;
	    private BaseAdapter adapter;

	    public VoicePlayClickListener(ConsultationNote message, ImageView v, ImageView iv_read_status,
	            BaseAdapter adapter,Activity act, String username) {
	      this.message = message;
	      
	     
	     // voiceBody is created only when the file is already on disk; a null voiceBody sends
	     // onClick down the getRemindPlay path.
	     File file= new File(RecordVoice.VOICELOCATION +message.getAmr_file());
	     
		if(file.exists())
		{
			  voiceBody=  new VoiceMessageBody(file,0);  
		}
	  
	        this.iv_read_status = iv_read_status;
	        this.adapter = adapter;
	        this.voiceIconView = v;
	        this.activity=act;
	    }

	    /**
	     * Needs voiceAnimation, which is set only by showAnimation, so this must run only after
	     * playback has started.
	     */
	    public void stopPlayVoice() {
	        voiceAnimation.stop();
	        voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
	 
	        // stop play voice
	        if(mediaPlayer!=null)
	        {
	            mediaPlayer.stop();
	            mediaPlayer.release();	       
	        }


	        isPlaying = false;
	        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);

	        if(adapter!=null)
	        {
	           adapter. notifyDataSetChanged();
	        } 
	    }
	    @SuppressLint("ShowToast")
		public void playVoice(String filePath) { 
	    	// A missing or unreadable file only shows a toast; no player is created and the flags
	    	// stay unchanged.
	    	if (!(new File(filePath).exists()) || !new File(filePath).canRead()) {
	        	Toast.makeText(activity, "未知异常，请重新尝试", 1000).show();
			}else{
	        AudioManager audioManager = (AudioManager) activity
	                .getSystemService(Context.AUDIO_SERVICE);
	        // Stops whichever listener is playing, possibly one from another row, before this one
	        // takes over.
	        if (isPlaying && currentPlayListener != null) {
	            currentPlayListener.stopPlayVoice();
	        }
	      mediaPlayer = new MediaPlayer();
	        mediaPlayer.reset();
	        // Speaker mode plays on STREAM_RING; otherwise sound goes to the earpiece through the
	        // in-call mode and STREAM_VOICE_CALL.
	        if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setSpeakerphoneOn(true);
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
	        } else {
	            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
	            // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	        }

	    
	            try {
	                mediaPlayer.setDataSource(filePath);
	                mediaPlayer.prepare();
	                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                    @Override
	                    public void onCompletion(MediaPlayer mp) {

	                		// The player is released and nulled here, so the null check in
	                		// stopPlayVoice skips a second stop and release.
	                		if(mediaPlayer!=null)
	                			mediaPlayer.release();
	                        mediaPlayer = null;
	                        stopPlayVoice(); // stop animation
	                    }

	                });
	                // Set only after prepare succeeds; if setDataSource or prepare throws, neither
	                // flag nor animation changes.
	                isPlaying = true;
	                currentPlayListener =  this;
	                mediaPlayer.start();
	                showAnimation(); 
	                	

	            } catch (Exception e) {
	               e.fillInStackTrace();
	            }
    
			
	    }
	    }

	    // show the voice playing animation
	    private void showAnimation() {	        
	            voiceIconView.setImageResource(R.anim.voice_from_icon);
	            voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
	            voiceAnimation.start();
	    }

	    @Override
	    public void onClick(View v) {
			// A null or empty file name makes the click do nothing.
			if (message.getAmr_file() != null && !message.getAmr_file().equals("")) {
				// Takes the consultation path only when the file is already local, the host is not
				// RemindActivityDefault, and the file name lacks "U_DIY". For example, a missing
				// local file always takes the template path.
				if (voiceBody != null && !activity.getClass().equals(RemindActivityDefault.class)&& !voiceBody.getFileName().contains("U_DIY")) {
					RollingDialogUtils.show(activity);
					new Thread(this.getRemindPlayConsultation).start();
				} else {
					RollingDialogUtils.show(activity);
					new Thread(this.getRemindPlay).start();
				}

			}
	    }
	    /**
	     * Downloads through GetTemplateAMR. When the stream is null, code 7 and then code 5 are
	     * both posted, so the toast appears and playback is tried only if a local file exists.
	     */
	    public Runnable getRemindPlay = new Runnable() {

			@Override
			public void run() {
				InputStream is;
				try {
					is = HttpRequest.GetTemplateAMR(message.getAmr_file());
					if (is != null) {
						RecordVoice.getInstance().getNetworkAmr(activity,message.getAmr_file(), is);
					}else{
						save_handler.sendMessage(save_handler.obtainMessage(7));
					}
					
					save_handler.sendMessage(save_handler.obtainMessage(5));
				} catch (IOException e) {
					save_handler.sendMessage(save_handler.obtainMessage(6));
					e.printStackTrace();
				}

			}
		};

		
		public Runnable getRemindPlayConsultation = new Runnable() {

			@SuppressLint("ShowToast")
			@Override
			public void run() {
				InputStream is;
				try {
					// A positive data_flag means the file must be fetched with SyncGetAMR;
					// otherwise code 5 is posted at once to play the local copy.
					if (message.data_flag>0) {
						is = HttpRequest.SyncGetAMR(message.getAmr_file());
						if (is != null) {
							// The boolean from getNetworkAmr decides between playing (5) and the
							// missing-file toast (7).
							if (RecordVoice.getInstance().getNetworkAmr(activity, message.getAmr_file(), is)) {
								save_handler.sendMessage(save_handler.obtainMessage(5));
							} else {
								save_handler.sendMessage(save_handler.obtainMessage(7));
							}
						} else {
							save_handler.sendMessage(save_handler.obtainMessage(7));
						}
					} else {
						save_handler.sendMessage(save_handler.obtainMessage(5));
					}
				} catch (IOException e) {
					save_handler.sendMessage(save_handler.obtainMessage(6));
					e.printStackTrace();
				}

			}
		};

		@SuppressLint("HandlerLeak")
		Handler save_handler = new Handler() {
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(android.os.Message msg) {
				RollingDialogUtils.dismiss(activity);
				if (msg.what == 5) {
					File file = new File(RecordVoice.VOICELOCATION
							+ message.getAmr_file());
					// Rebuilds voiceBody from the downloaded file so that getLocalUrl points at
					// the new local copy.
					voiceBody = new VoiceMessageBody(file, 0);
					if (file.exists() && voiceBody != null) {
						playVoice(voiceBody.getLocalUrl());
					}
				}
				if (msg.what == 6) {
					Toast.makeText(activity, "服务器异常", 2000).show();
				}
				if (msg.what == 7) {
					Toast.makeText(activity, "文件已丢失，或未上传，请上传", 2000).show();
				}
			};
		};

}
