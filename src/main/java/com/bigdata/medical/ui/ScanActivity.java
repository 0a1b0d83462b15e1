/*
 * Shows the logged-in user's doctor card: name, hospital, department and position, and a 500-pixel
 * QR code of the user id. The Doctor row is chosen by doctor_id equal to the user id and an empty
 * user_id. If no row is found, a dialog is shown whose button closes the page. createQRCode turns
 * the encoded bit matrix into an ARGB bitmap.
 */
package com.bigdata.medical.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * 个人名片二维码展示界面
 */
public class ScanActivity extends BaseActivity {
	/**
	 * Opaque black in ARGB; only set modules are painted with it.
	 */
	private static final int BLACK = 0xff000000;
	private ImageView qrImgImageView;
	TextView name;
	TextView hospital;
	TextView position;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_code);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		name=(TextView) findViewById(R.id.doctor_name);
		hospital=(TextView) findViewById(R.id.doctor_hospital);
		position=(TextView) findViewById(R.id.doctor_position);
		try {
			// Only the first matching row is used.
			List<Doctor> list = DD.get(Doctor.class, new SelectInfo()
					.selection("doctor_id = ? AND user_id=''")
					.selectionArgs(new String[] { UserInfoCache.getInstance().getUser().getId() + "" }));
			if (list != null && list.size() > 0) {
				Doctor doctor = list.get(0);
				name.setText(doctor.doctor_name);
				hospital.setText(doctor.doctor_hospital);
				position.setText(doctor.doctor_dept+"-"+doctor.doctor_position);
				// Encoding errors are caught below and printed, leaving the image empty.
				Bitmap qrCodeBitmap = createQRCode(UserInfoCache.getInstance().getUser().getId(), 500);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			}else{
				 new AlertDialog.Builder(this).setTitle("提示").setMessage("请同步数据或更新个人资料后打开")
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						}).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void onInitData() {
		getTitleBar().setTitleText("我的二维码");
		getTitleBar().setLeftBack();
	}

	@Override
	protected void onSetEvent() {

	}

	/**
	 * 生成二维码
	 * */
	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// The matrix size is read back below rather than assumed to equal widthAndHeight.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Java zero-fills the array, and zero in ARGB is fully transparent, so unset modules stay
		// transparent; a 500x500 matrix needs 250,000 entries.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: pixel (3, 2) in a 500-wide matrix lands at 2*500+3 = 1003.
					pixels[y * width + x] = BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Offset 0 and a stride of width match the row-major layout filled above.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;

	}

}
