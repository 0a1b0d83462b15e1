/*
 * Records and stores AMR voice clips in one folder through one shared recorder. record starts the
 * microphone, and stoprecord or resetMR ends it and frees the recorder. The other methods check
 * for a clip or save one downloaded from the server under the same folder.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Voice clips (reminder templates, consultation notes) as AMR files in VOICELOCATION: records one
 * from the microphone and stores those fetched from the server.
 */
public class RecordVoice {
	/**
	 * The path is fixed once, when the class loads, and ends in a slash, so file names are added
	 * directly after it.
	 */
	public static String VOICELOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/medical/voice/";
	private static RecordVoice instance;
	private MediaRecorder mr;

	public static synchronized RecordVoice getInstance() {
		if (instance == null) {
			instance = new RecordVoice();
		}
		return instance;
	}

	/** Records into VOICELOCATION + fileName until stoprecord; the callers' VoiceRecorder drives micImage. */
	public void record(Context context, String fileName, ImageView micImage) {
		// Any recording still running is released first, so only one MediaRecorder exists at a
		// time.
		resetMR();
		new File(VOICELOCATION).mkdirs();
		mr = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare, then
			// start. If any step fails, the recorder is freed and a toast is shown instead of
			// throwing.
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(VOICELOCATION + fileName);
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			resetMR();
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void stoprecord() {
		if (mr != null) {
			try {
				mr.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet
			}
			// The recorder is freed even when stop threw, so the next record starts fresh.
			resetMR();
		}
	}

	public void resetMR() {
		if (mr != null) {
			mr.reset();
			mr.release();
			mr = null;
		}
	}

	/**
	 * Only checks that the file exists, so an empty file still counts as present.
	 */
	public boolean IsExistNetworkAmr(String fileName) {
		return new File(VOICELOCATION + fileName).exists();
	}

	/** Saves a clip downloaded from the server; true when the file holds data. */
	public boolean getNetworkAmr(Context context, String fileName, InputStream is) throws IOException {
		new File(VOICELOCATION).mkdirs();
		File f = new File(VOICELOCATION + fileName);
		FileOutputStream out = new FileOutputStream(f);
		// done turns true only after the whole stream is copied. If reading or writing throws, the
		// partial file is deleted and the exception goes on to the caller.
		boolean done = false;
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			done = true;
		} finally {
			try {
				out.close();
				is.close();
			} finally {
				if (!done) {
					f.delete();
				}
			}
		}
		// An empty stream leaves a zero-length file, and this returns false for it.
		return f.length() > 0;
	}
}
