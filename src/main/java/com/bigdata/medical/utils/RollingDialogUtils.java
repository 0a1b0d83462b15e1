/*
 * Keeps one loading dialog with a spinning image in static fields, tied to the last Context it was
 * built for. get rebuilds the dialog only when a different Context arrives, and closes it if it is
 * already open. show and dismiss both go through get, so every show starts from a closed dialog.
 */
package com.bigdata.medical.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigdata.medical.R;

public class RollingDialogUtils {
	private static Context context;
	private static Dialog ald;
	
	public static Dialog get(Context cmx) {
		if (cmx == null)
			return null;
		// Compared by reference: passing the same Context again reuses the dialog and its running
		// animation, while a new Activity gets a fresh dialog.
		if(context!=cmx){
		LayoutInflater inflater = LayoutInflater.from(cmx);
		View v = inflater.inflate(R.layout.dialog_rolling, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				cmx, R.anim.rolling_dialog);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		ald = new Dialog(cmx, R.style.FullHeightDialog);
		ald.setCancelable(true);
		// The content size is fixed at 400 by 160 pixels.
		ald.setContentView(layout, new LinearLayout.LayoutParams(400,160));
		context = cmx;
		}
		// Because get closes an open dialog, dismiss ends up calling dismiss twice, which leaves
		// it closed either way.
		if(ald.isShowing())
			ald.dismiss();
		return ald;
	}

	public static void show(Context cmx) {
		Dialog dg = get(cmx);
		if (dg != null)
			dg.show();
	}

	public static void dismiss(Context cmx) {
		Dialog dg = get(cmx);
		if (dg != null)
			dg.dismiss();
	}

}
