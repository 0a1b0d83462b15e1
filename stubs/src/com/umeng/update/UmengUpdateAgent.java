/* Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Without an update service the latest version is the system property umeng.update.latest (a
 * versionCode). A check answers the listener status 0 with it when it is above the app's
 * versionCode, otherwise "no update" (status 1); no property, no update.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UmengDialogButtonListener dialogListener;

	/**
	 * This is ignored: checks run on any network, while Umeng's flag limits them to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * This is ignored, unlike Umeng, where true makes a check pop up the update dialog by itself.
	 * Here only showUpdateDialog shows it.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setDialogListener(UmengDialogButtonListener buttonListener) {
		dialogListener = buttonListener;
	}

	public static void forceUpdate(Context context) {
		int latest = Integer.getInteger("umeng.update.latest", 0), current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		UpdateResponse update = latest > current ? new UpdateResponse(String.valueOf(latest)) : null;
		if (listener != null) {
			listener.onUpdateReturned(update == null ? 1 : 0, update);
		}
	}

	/** A plain dialog; its buttons tell the dialog listener 5 (update) or 7 (not now). */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + updateInfo.version)
				.setPositiveButton("立即更新", button(5)).setNegativeButton("以后再说", button(7)).show();
	}

	private static DialogInterface.OnClickListener button(final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
			}
		};
	}
}
