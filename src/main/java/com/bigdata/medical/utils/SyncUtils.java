/*
 * Runs an ordered chain of BaseSync steps on new worker threads, uploading local changes and
 * downloading server data. The constructor picks the chain: the Handler one builds twelve steps,
 * and the ProgressDialog ones build fourteen, adding SyncRepairDoctor and SyncReserve. SyncRunPost
 * uploads through every step, then downloads through every step with the dialog for progress, and
 * posts 1 or 2 to the inner handler, which closes the dialog and shows an alert.
 * SyncRunPostBackground() only uploads and posts 1 to the caller's Handler.
 */
package com.bigdata.medical.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.bigdata.medical.sync.BaseSync;
import com.bigdata.medical.sync.SyncCT;
import com.bigdata.medical.sync.SyncConsultation;
import com.bigdata.medical.sync.SyncCurrentDoctor;
import com.bigdata.medical.sync.SyncDoctor;
import com.bigdata.medical.sync.SyncIntroducer;
import com.bigdata.medical.sync.SyncMaterial;
import com.bigdata.medical.sync.SyncMedicalCase;
import com.bigdata.medical.sync.SyncMedicalCourse;
import com.bigdata.medical.sync.SyncMedicalExpense;
import com.bigdata.medical.sync.SyncMedicalRecord;
import com.bigdata.medical.sync.SyncPatient;
import com.bigdata.medical.sync.SyncPatientMap;
import com.bigdata.medical.sync.SyncRepairDoctor;
import com.bigdata.medical.sync.SyncReserve;

import java.util.ArrayList;
import java.util.List;

public class SyncUtils {

	/**
	 * Steps run in insertion order in every loop below, so the order of the adds sets the sequence
	 * of both uploads and downloads.
	 */
	List<BaseSync> list = new ArrayList<BaseSync>();

	/**
	 * Set only by the Handler constructor; postSyncDataBackground reports to it when uploads
	 * finish.
	 */
	Handler m_handler;

	/**
	 * Set only by the ProgressDialog constructors and null under the Handler one; steps receive it
	 * to report progress.
	 */
	ProgressDialog m_pDialog;
	Context m_ctx;

	public static final int 已同步 = 1; // 数据与服务器同步
	public static final int 删除 = -1;
	public static final int 未同步 = 0; // 数据未与服务器同步
	public static final int 已修改 = 2;

	public SyncUtils(Handler handler, Context cx) {
		m_handler = handler;
		m_ctx = cx;

		list.add(new SyncMaterial());
		list.add(new SyncIntroducer());
		list.add(new SyncCurrentDoctor());
		list.add(new SyncDoctor());
		list.add(new SyncPatient());
		list.add(new SyncPatientMap());
		list.add(new SyncMedicalCase());
		list.add(new SyncMedicalCourse());
		list.add(new SyncConsultation(m_ctx));
		list.add(new SyncCT(m_ctx));
		list.add(new SyncMedicalExpense());
		list.add(new SyncMedicalRecord());

	}

	/**
	 * Progress starts at 0, and touching outside does not cancel the dialog, so it stays up until
	 * the inner handler cancels it after the run.
	 */
	public SyncUtils(ProgressDialog dialog, Context cx) {
		m_pDialog = dialog;
		m_pDialog.setProgress(0);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_ctx = cx;

		list.add(new SyncMaterial());
		list.add(new SyncIntroducer());
		list.add(new SyncCurrentDoctor());
		list.add(new SyncDoctor());
		list.add(new SyncPatient());
		list.add(new SyncPatientMap());
		list.add(new SyncMedicalCase());
		list.add(new SyncMedicalCourse());
		list.add(new SyncConsultation(m_ctx));
		list.add(new SyncCT(m_ctx));
		list.add(new SyncMedicalExpense());
		list.add(new SyncMedicalRecord());
		list.add(new SyncRepairDoctor());
		list.add(new SyncReserve());

	}

	/**
	 * For the sync services: all fourteen steps, with a dialog that only counts progress and is
	 * never shown.
	 */
	public SyncUtils(Context cx) {
		this(new ProgressDialog(cx), cx);
	}

	/**
	 * Bound to the Looper of the thread that constructs SyncUtils, so worker threads hand the
	 * outcome back there. Message 1 means no step moved data and the alert says there is nothing
	 * to sync; any other value stores the sync time and reports completion.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				m_pDialog.cancel();

				new AlertDialog.Builder(m_ctx)
						.setTitle("同步")
						.setMessage("目前不存在需要同步的数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).show();
			} else {
				m_pDialog.cancel();

				Laoye.UpdateSyncTime();

				new AlertDialog.Builder(m_ctx)
						.setTitle("同步")
						.setMessage("同步已完成")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).show();
			}
		};
	};

	/**
	 * 在后台线程上传并下载同步数据
	 */
	public void SyncRunPost() {
		try {
			postSyncData r = new postSyncData(m_pDialog);
			new Thread(r).start();
		} catch (Exception e) {
		}
		;
	}

	public void SyncRunPostBackground() {
		try {
			postSyncDataBackground r = new postSyncDataBackground(m_handler);
			new Thread(r).start();
		} catch (Exception e) {
		}
		;
	}

	/**
	 * Uploads on a worker thread; with get, downloads follow and the sync time is stored when
	 * anything moved. Nothing is reported.
	 */
	public void SyncRunPostBackground(final boolean get) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean moved = false;
				// A compound |= does not short-circuit, so every step uploads even after an
				// earlier one reported movement.
				for (BaseSync step : list) {
					moved |= step.RunPost();
				}
				if (get) {
					for (BaseSync step : list) {
						// Downloads start only after all uploads have finished.
						moved |= step.RunGetHidden(m_pDialog);
					}
					if (moved) {
						Laoye.UpdateSyncTime();
					}
				}
			}
		}).start();
	}

	/**
	 * Upload-only run: step results are ignored and message 1 is sent once every step has run.
	 */
	class postSyncDataBackground implements Runnable {
		Handler m_handler;
		int mCount = 1;

		public postSyncDataBackground(Handler handler) {
			this.m_handler = handler;
		}

		@Override
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).RunPost();
			}

			m_handler.sendMessage(m_handler.obtainMessage(1));
		}
	};

	class postSyncData implements Runnable {
		ProgressDialog m_pDialog;
		int mCount = 1;

		public postSyncData(ProgressDialog pDialog) {
			this.m_pDialog = pDialog;
		}

		@Override
		public void run() {
			int i;
			boolean post = false;
			// All uploads run first, then all downloads. A true result from any step in either
			// loop marks the run as having moved data, and neither loop stops early.
			for (i = 0; i < list.size(); i++) {
				if (list.get(i).RunPost(m_pDialog)) {
					post = true;
				}
			}
			for (i = 0; i < list.size(); i++) {
				if (list.get(i).RunGet(m_pDialog)) {
					post = true;
				}
			}

			// With 1, the inner handler shows the nothing-to-sync alert; with 2, it stores the
			// sync time and shows the completion alert.
			if (!post) {

				handler.sendMessage(handler.obtainMessage(1));
			} else {

				handler.sendMessage(handler.obtainMessage(2));
			}
		}

	};

	public static List<String> patient_id = new ArrayList<String>();

	public static List<String> case_id = new ArrayList<String>();

}
