/*
 * Reuses the doctor list from DoctorLibraryActivity to transfer one patient, whose id arrives as
 * the "patient_id" intent extra, to the tapped doctor. Tapping a doctor for a patient not yet
 * transferred stores the doctor and starts a sync whose message 1, via sync_handler, runs
 * TransferPatient on a new thread. The worker posts the server reply to transfer_handler, which on
 * success applies the transfer locally and syncs again. That second sync ends in
 * completed_handler's dialog. Failures show the server's or a default message.
 */
package com.bigdata.medical.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SyncUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferSelectDoctorActivity extends DoctorLibraryActivity {
	String patient_id;
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		
		patient_id = getIntent().getStringExtra("patient_id");
	}
	
	@Override
	protected void onSetEvent() {
		mDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				if (Laoye.isTransfered(Laoye.getPatientByid(patient_id))) {
					Toast.makeText(TransferSelectDoctorActivity.this, "该患者已被转诊，请勿重复操作！", Toast.LENGTH_SHORT).show();
				}
				else {
					// selectDoctor must be set before the sync reports back, because sync_handler
					// reads its doctor_id on message 1.
					selectDoctor = mFilterDoctorList.get(position);
					SyncUtils sync = new SyncUtils(sync_handler, TransferSelectDoctorActivity.this);
					sync.SyncRunPostBackground();					
				}
			}
		});
	}
	
	Doctor selectDoctor;
	
	/**
	 * Handlers created with the activity bind to the main thread, so handleMessage runs there even
	 * when the worker thread sends, which lets them show dialogs.
	 */
	Handler sync_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				TransferPatient run = new TransferPatient(patient_id, selectDoctor.doctor_id);
				new Thread(run).start();
			}
		}
	};
	
	/**
	 * Step 3: hands "return"="true" to the caller with RESULT_CANCELED and closes.
	 */
	Handler completed_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				new AlertDialog.Builder(TransferSelectDoctorActivity.this)
				.setTitle("转诊")
				.setMessage("转诊完成！")
				.setPositiveButton("确定",
				  new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog,
				     int which) {
					dialog.dismiss();
					
					Intent intent = new Intent();
					intent.putExtra("return", "true");
					
					setResult(RESULT_CANCELED, intent);
					
					finish();
				   }
				  }).show();
			}
		}
	};
	
	Handler transfer_handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The worker passes receiver_id as the message object, autoboxed to Long, hence
				// this cast.
				long doctorid =  (Long) msg.obj;
				
				Laoye.TransferPatient(Laoye.getPatientByid(patient_id), doctorid);
				
				SyncUtils sync = new SyncUtils(completed_handler, TransferSelectDoctorActivity.this);
				sync.SyncRunPostBackground();					
				
			}
			else {
				new AlertDialog.Builder(TransferSelectDoctorActivity.this)
				.setTitle("转诊")
				.setMessage(msg.obj.toString())
				  .setPositiveButton("确定",
				  new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog,
				     int which) {
					dialog.dismiss();
				   }
				  }).show();
			}
		}
	};
	
	class TransferPatient implements Runnable{
		String patient_id;
		long receiver_id;
		
		public TransferPatient(String patient_id, long receiver_id) {
			this.patient_id = patient_id;
			this.receiver_id = receiver_id;
		}
		
		@Override
		public void run() {
			String res = HttpRequest.sendTransferMsg(patient_id, receiver_id);
			
			try {
				JSONObject json = new JSONObject(res);
				
				// Only Code "200" counts as success; any other code sends what 2 with the server's
				// Result text, and a parse failure or missing key sends what 2 with a fixed
				// fallback text.
				if (json.getString("Code").equals("200")) {
					transfer_handler.sendMessage(transfer_handler.obtainMessage(1, receiver_id));
				}
				else {
					transfer_handler.sendMessage(transfer_handler.obtainMessage(2, json.getString("Result")));
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
				transfer_handler.sendMessage(transfer_handler.obtainMessage(2, "转诊失败，请稍后再试！"));
			}
		}
	}
}
