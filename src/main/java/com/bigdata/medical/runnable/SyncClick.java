/*
 * Click listener that starts a data sync. It sends the user to LoginActivity when the stored login
 * flag is false. Otherwise it runs SyncUtils.SyncRunPost with the listener's progress dialog if
 * the network is connected, or shows an alert saying the network is unavailable.
 */
package com.bigdata.medical.runnable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;

public class SyncClick implements View.OnClickListener {

	Context m_content;
	ProgressDialog m_pDialog;

	public SyncClick(Context m_content) {
		this.m_content = m_content;
		// The dialog is built once for each listener and passed to every new SyncUtils, so
		// repeated clicks reuse the same dialog, shown as a horizontal bar with determinate
		// progress.
		this.m_pDialog = new ProgressDialog(this.m_content);
		this.m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.m_pDialog.setIndeterminate(false);
	}

	@Override
	public void onClick(View v) {
		if (!SharePreferencesOperator.GetInstance()
				.getLoginFlag(this.m_content)) {
			Intent it = new Intent(this.m_content, LoginActivity.class);
			this.m_content.startActivity(it);
		} else {
			if (Utils.isNetworkConnected(this.m_content)) {
				new SyncUtils(m_pDialog, this.m_content).SyncRunPost();
			} else {
				new AlertDialog.Builder(this.m_content)
						.setTitle("提示")
						.setMessage("当前网络不可用")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.cancel();
									}
								}).show();
			}
		}
	}

}
