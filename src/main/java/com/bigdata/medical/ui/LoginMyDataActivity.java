/*
 * Shows and edits the signed-in doctor's profile, starting from the Doctor passed in the intent
 * extra "doctor". Each row either opens another screen carrying that Doctor, or opens a picker
 * dialog whose confirm changes one field and starts a save. Every save runs updateDoctor on a new
 * thread, which posts the profile as JSON and then the portrait file, and reports -1 for success
 * or 0 for failure to handler. On success the handler rewrites the local Doctor row and the cached
 * user info on the main thread. The portrait goes from camera or gallery to the crop screen, then
 * to the cache directory through savePortraitBitmap and addUri, and is then uploaded by
 * updateDoctor.
 */
package com.bigdata.medical.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.entity.PicPick;
import com.bigdata.medical.utils.E;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.PatientDetailItem;
import com.bigdata.medical.widget.SheetDialog;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMyDataActivity extends BaseActivity {
	/**
	 * 设置备注code
	 */
	private static final int SET_COMMENT = 3033;
	private TextView name, age, gendar, birth, position, degree, hospital, depat;
	private LinearLayout code_lin, xinmin_lin, keshi_lin, yiyuan_lin,
			zhiwei_lin, xueli_lin, gendar_lin, age_lin, ln_icon, birth_lin,
			cv_lin, skill_lin;
	private View dialogView;
	/**
	 * Request code of the crop screen started by startPhotoZoom; its result carries the cropped
	 * bitmap.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	CubeImageView imageView;
	/**
	 * Request codes matched in onActivityResult for the results of the gallery and camera opened
	 * through PhotoUtils.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Flag handed to PhotoUtils.onHandAlbum and matched again on BackResultEvent and ErrorEvent,
	 * so those events are tied to the album flow.
	 */
	private static final int BACK_FLAG_ALBUM = 0X900;
	/**
	 * Path of the photo waiting to be cropped; set by the camera or album flow and deleted from
	 * disk once the crop result returns.
	 */
	private String currentPicPath;
	/**
	 * Directory where savePortraitBitmap writes the portrait; stays null if neither cache
	 * directory is available.
	 */
	private String localCachePath;
	Doctor doctor;
	Long doctor_id;
	String cv, skill;
	/**
	 * Save mode read by handler: 0 for the title-bar save, after which the screen closes; 1 for a
	 * single-field change, after which it stays open.
	 */
	int fag = 0;
	static long did;

	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_mydata);
		findViews();
		// May be null if the extra is missing; putDate runs only when it is non-null.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		File fileDir;
		// External cache is used only while external storage is mounted, otherwise the internal
		// cache.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileDir = getExternalCacheDir();
		} else {
			fileDir = getCacheDir();
		}
		if (fileDir != null) {
			localCachePath = fileDir.getAbsolutePath();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume unless already registered, and removed in onStop, so photo and
		// album events reach this screen only while it is started.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (doctor != null) {
			// Replaces the in-memory doctor with the stored copy when one exists. The local row is
			// written only after the server answers, so cv and skill from SET_COMMENT are applied
			// again here from their fields.
			Doctor stored = Laoye.getCurrentDoctorById(doctor.doctor_id);
			if (stored != null) {
				doctor = stored;
			}
			if (cv != null) {
				doctor.setDoctor_cv(cv);
			}
			if (skill != null) {
				doctor.setDoctor_skill(skill);
			}
			putDate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		getTitleBar().setTitleText("个人信息");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
		if (doctor != null) {
			putDate();
		}
		// Checks name, department, degree, hospital and position in that order; the first empty
		// one gets an error and focus, and nothing is saved.
		getTitleBar().setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String names = name.getText().toString().trim();
				if (Utils.isEmpty(names)) {
					name.setError("姓名输入为空");
					name.requestFocus();
				} else {
					String depats = depat.getText().toString().trim();
					if (Utils.isEmpty(depats)) {
						depat.setError("科室输入为空");
						depat.requestFocus();
					} else {
						String degrees = degree.getText().toString().trim();
						if (Utils.isEmpty(degrees)) {
							degree.setError("学历输入为空");
							degree.requestFocus();
						} else {
							String hospitals = hospital.getText().toString()
									.trim();
							if (Utils.isEmpty(hospitals)) {
								hospital.setError("医院输入为空");
								hospital.requestFocus();
							} else {
								String positions = position.getText()
										.toString().trim();
								if (Utils.isEmpty(positions)) {
									position.setError("职位输入为空");
									position.requestFocus();
								} else {
									// The checked values are written onto doctor before the thread
									// starts, because updateDoctor serializes doctor as it stands.
									doctor.doctor_name = names;
									doctor.doctor_dept = depats;
									doctor.doctor_degree = degrees;
									doctor.doctor_hospital = hospitals;
									doctor.doctor_position = positions;
									fag = 0;
									new Thread(updateDoctor).start();
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Fills five text fields and the portrait from doctor. Gender, age, birthday, cv and skill are
	 * not set here.
	 */
	private void putDate() {
		name.setText(doctor.doctor_name);
		depat.setText(doctor.doctor_dept);
		degree.setText(doctor.getDoctor_degree());
		hospital.setText(doctor.getDoctor_hospital());
		position.setText(doctor.getDoctor_position());
		// doctor_image is first decoded as a local file; if that yields no bitmap, the same string
		// is passed to the image loader instead.
		if (doctor.doctor_image != null) {
			Bitmap map = BitmapFactory.decodeFile(doctor.doctor_image);
			if (map != null) {
				imageView.setImageBitmap(map);
			} else {
				imageView.loadImage(App.imageLoader, doctor.doctor_image);
			}
		} else {
			imageView.setImageResource(R.drawable.user_icon);
		}
	}

	private void getDBData() {

	}

	/**
	 * Runs off the main thread. It posts the whole doctor as JSON. Only if the reply's "Code" is
	 * "200" does it upload the portrait, and only when doctor_image names an existing file. A path
	 * with no file behind it counts as success without an upload. Any exception, including a
	 * missing "Code" key, posts 0.
	 */
	Runnable updateDoctor = new Runnable() {

		@Override
		public void run() {
			try {
				String dataEn = new Gson().toJson(doctor);
				String res = HttpRequest.UpdateDoctorInfo(
						String.valueOf(doctor.doctor_id), dataEn);
				JSONObject json = new JSONObject(res);
				String code = json.getString("Code");
				// The code is compared as a string, so a reply carrying "Code" as the number 200
				// still matches, because getString converts it.
				if (code.contentEquals("200")) {
					if (doctor.doctor_image == null) {
						handler.sendMessage(handler.obtainMessage(-1));
					} else {
						File file = new File(doctor.doctor_image);
						if (file.exists()) {
							String res1 = HttpRequest.PostIcon(
									doctor.doctor_id, file);
							JSONObject json1 = new JSONObject(res1);
							String code1 = json1.getString("Code");
							if (code1.contentEquals("200")) {
								handler.sendMessage(handler.obtainMessage(-1));
							} else {
								handler.sendMessage(handler.obtainMessage(0));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0));
			}
		}
	};
	/**
	 * Built on the main thread with the implicit looper, so handleMessage may touch views and show
	 * toasts for results sent from updateDoctor.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Class<Doctor> c = Doctor.class;
				// Writes every field of doctor to the local row with the same doctor_id. A count
				// of 0 means no such row was changed, and the failure toast is shown.
				ContentValues cv = DD.getContentValuesByEntity(doctor, false);
				long update = DD.update(c, cv, "doctor_id = ?",
						new String[] { doctor.doctor_id + "" });
				if (update > 0) {
					try {
						UserInfoCache.getInstance().getUser()
								.setDoctorname(doctor.doctor_name);
						SharePreferencesOperator.GetInstance().updateCurDoc(
								LoginMyDataActivity.this, doctor);
						SharePreferencesOperator.GetInstance().updateUserInfo(
								LoginMyDataActivity.this,
								UserInfoCache.getInstance().getUser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					T.showToast("修改成功", 1);
					Intent intent = new Intent();
					intent.putExtra("return", "true");
					setResult(RESULT_OK, intent);
				} else {
					T.showToast("修改失败", 1);
				}
				// For a title-bar save (fag 0), the screen then closes with return=true whatever
				// the local update count was. Single-field saves leave it open.
				if (fag == 0) {
					T.showToast("修改成功", 1);
					Intent intent = new Intent();
					intent.putExtra("return", "true");
					setResult(RESULT_OK, intent);
					doFinish();
				}
				break;
			// Message 0 from updateDoctor, covering server refusal and any exception.
			default:
				T.showToast("修改失败", 1);
				break;
			}
		}
	};

	@Override
	protected void onSetEvent() {
		// The sub-screens below are opened with startActivity, so nothing comes back here
		// directly. onResume reloads the stored doctor when this screen shows again.
		code_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						ScanActivity.class);
				startActivity(intent);
			}
		});
		xinmin_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						NameActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});
		keshi_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						OfficesActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});
		yiyuan_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						HospitalActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});
		zhiwei_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						JobTitleActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});
		xueli_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						EducationActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});
		ln_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SheetDialog.display();
			}
		});
		// Both rows open the same editor for a result under SET_COMMENT; only the "type" extra
		// differs.
		cv_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						SkillAndCVActivity.class);
				intent.putExtra("doctor", doctor);
				intent.putExtra("type", 0);
				startActivityForResult(intent, SET_COMMENT);
			}
		});
		skill_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMyDataActivity.this,
						SkillAndCVActivity.class);
				intent.putExtra("doctor", doctor);
				intent.putExtra("type", 1);
				startActivityForResult(intent, SET_COMMENT);
			}
		});
		birth_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView = getLayoutInflater().inflate(
						R.layout.dialog_time_picker, null);
				final NumberPicker np1 = (NumberPicker) dialogView
						.findViewById(R.id.numberPicker1);
				final NumberPicker np2 = (NumberPicker) dialogView
						.findViewById(R.id.numberPicker2);
				final NumberPicker np3 = (NumberPicker) dialogView
						.findViewById(R.id.numberPicker3);
				// Year runs from 1970 to the current year. The month and day pickers start at
				// today's date.
				np1.setMaxValue(Utils.getcurrentYear());
				np1.setMinValue(1970);
				np1.setValue(Utils.getcurrentYear());
				np2.setMaxValue(12);
				np2.setMinValue(1);
				np2.setValue(Utils.getcurrentMonth());
				// The day picker allows 1 to 31 for every month.
				np3.setMaxValue(31);
				np3.setMinValue(1);
				np3.setValue(Utils.getcurrentDay());
				new AlertDialog.Builder(mContext)
						.setView(dialogView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Pads month and day to two digits. For example 1985, 3, 7
										// gives "1985-03-07", and 1985, 11, 7 gives "1985-11-07".
										if (np2.getValue() < 10
												&& np3.getValue() < 10) {
											birth.setText(np1.getValue() + "-"
													+ "0" + np2.getValue()
													+ "-" + "0"
													+ np3.getValue());
										} else if (np2.getValue() >= 10
												&& np3.getValue() < 10) {
											birth.setText(np1.getValue() + "-"
													+ np2.getValue() + "-"
													+ "0" + np3.getValue());
										} else if (np2.getValue() < 10
												&& np3.getValue() >= 10) {
											birth.setText(np1.getValue() + "-"
													+ "0" + np2.getValue()
													+ "-" + np3.getValue());
										} else {
											birth.setText(np1.getValue() + "-"
													+ np2.getValue() + "-"
													+ np3.getValue());
										}
										// The birthday is stored as the displayed text, in
										// year-month-day form.
										doctor.doctor_birthday = birth.getText()
												.toString();
										fag = 1;
										new Thread(updateDoctor).start();
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		// The listener sits on the age text itself, because age_lin is hidden in findViews.
		age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView = getLayoutInflater().inflate(R.layout.dialog_number,
						null);
				final NumberPicker np = (NumberPicker) dialogView
						.findViewById(R.id.numberPicker1);
				final NumberPicker np1 = (NumberPicker) dialogView
						.findViewById(R.id.numberPicker2);
				// Tens digit from 2 to 6 and units digit from 0 to 9, so ages 20 to 69 can be
				// picked.
				np.setMaxValue(6);
				np.setMinValue(2);
				np.setValue(2);
				np.setFocusable(true);
				np.setFocusableInTouchMode(true);
				np1.setMaxValue(9);
				np1.setMinValue(0);
				np1.setFocusable(true);
				np1.setFocusableInTouchMode(true);
				new AlertDialog.Builder(mContext)
						.setView(dialogView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The digits are joined as text and then parsed. For
										// example, 3 and 5 give "35", which becomes 35.
										age.setText(np.getValue()
												+ String.valueOf(np1.getValue()));
										doctor.doctor_age = Integer.valueOf(age
												.getText().toString());
										fag = 1;
										new Thread(updateDoctor).start();
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		gendar_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView = getLayoutInflater().inflate(R.layout.dialog_gendar,
						null);
				final RadioButton np = (RadioButton) dialogView
						.findViewById(R.id.male);
				final RadioButton np1 = (RadioButton) dialogView
						.findViewById(R.id.female);
				// Gender 0 preselects male and any value above 0 preselects female. On confirm it
				// is stored as 0 or 1.
				if (doctor.getDoctor_gender() > 0) {
					np1.setChecked(true);

				} else {
					np.setChecked(true);
				}
				new AlertDialog.Builder(mContext)
						.setView(dialogView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (np.isChecked()) {
											gendar.setText("男");
											doctor.doctor_gender = 0;
										} else {
											gendar.setText("女");
											doctor.doctor_gender = 1;
										}

										fag = 1;
										new Thread(updateDoctor).start();
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	private void findViews() {
		name = (TextView) findViewById(R.id.name);
		depat = (TextView) findViewById(R.id.depat);
		degree = (TextView) findViewById(R.id.degree);
		hospital = (TextView) findViewById(R.id.hospital);
		position = (TextView) findViewById(R.id.position);
		gendar = (TextView) findViewById(R.id.gendar);
		age = (TextView) findViewById(R.id.age);
		birth = (TextView) findViewById(R.id.birth);
		code_lin = (LinearLayout) findViewById(R.id.code_lin);
		xinmin_lin = (LinearLayout) findViewById(R.id.xinmin_lin);
		keshi_lin = (LinearLayout) findViewById(R.id.keshi_lin);
		yiyuan_lin = (LinearLayout) findViewById(R.id.yiyuan_lin);
		zhiwei_lin = (LinearLayout) findViewById(R.id.zhiwei_lin);
		xueli_lin = (LinearLayout) findViewById(R.id.xueli_lin);
		gendar_lin = (LinearLayout) findViewById(R.id.gendar_lin);
		age_lin = (LinearLayout) findViewById(R.id.age_lin);
		// The age row is hidden, but the age text stays clickable.
		age_lin.setVisibility(View.GONE);
		birth_lin = (LinearLayout) findViewById(R.id.birth_lin);
		cv_lin = (LinearLayout) findViewById(R.id.cv_lin);
		skill_lin = (LinearLayout) findViewById(R.id.skill_lin);
		imageView = (CubeImageView) findViewById(R.id.touxiang);
		ln_icon = (LinearLayout) findViewById(R.id.ln_icon);

	}

	/**
	 * Case deletion events are only logged here.
	 */
	public void onEvent(PatientDetailItem.DeleteCaseEvent event) {
		L.h(event.pdm.caseID + "");
	}

	/**
	 * PHOTO opens the camera and ABLUM opens the gallery through PhotoUtils. Any other value is
	 * ignored.
	 */
	public void onEvent(SheetDialog.PhotoPickEvent event) {
		if (event.pp == PicPick.PHOTO) {

			PhotoUtils.getInstance().doTakePhoto(this);
		} else if (event.pp == PicPick.ABLUM) {

			PhotoUtils.getInstance().doPickPhotoFromGallery(this);
		}
	}

	/**
	 * Asks the system crop screen for a 1:1, 150×150 crop. With return-data set, the cropped
	 * bitmap comes back in the "data" extra instead of a file, under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(String path) {
		Uri uri = Uri.parse(Utils.getImageUriByFile(path));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancelled crop, are ignored.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case SET_COMMENT:
				// For this request, data and its "doctor" extra are taken as present.
				Doctor temp = (Doctor) data.getSerializableExtra("doctor");
				doctor.setDoctor_cv(temp.getDoctor_cv());
				cv = temp.getDoctor_cv();
				doctor.setDoctor_skill(temp.getDoctor_skill());
				skill = temp.getDoctor_skill();
				fag = 1;
				new Thread(updateDoctor).start();
				break;
			// Hands the result to PhotoUtils. The chosen path arrives later as a BackResultEvent
			// with BACK_FLAG_ALBUM, and onEventMainThread starts the crop from it.
			case PHOTO_PICKED_WITH_DATA:
				PhotoUtils.getInstance().onHandAlbum(data,
						LoginMyDataActivity.this, BACK_FLAG_ALBUM);
				break;
			case CAMERA_WITH_DATA:

				// The camera photo's path comes from PhotoUtils and is cropped straight away.
				currentPicPath = PhotoUtils.getInstance().onHandPhoto();
				startPhotoZoom(currentPicPath);
				break;
			case RESULT_REQUEST_CODE:

				// The uncropped source photo is deleted as soon as the crop returns, whether or
				// not a bitmap came back.
				if (currentPicPath != null) {
					File file = new File(currentPicPath);
					if (file.exists()) {
						file.delete();
					}
					currentPicPath = null;
				}

				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.getParcelable("data") != null) {
						Bitmap photo = extras.getParcelable("data");
						// The file name is the user id plus "_tempportrait.jpg", for example
						// "42_tempportrait.jpg" for user 42. Each new crop reuses it.
						File f = savePortraitBitmap(
								photo,
								UserInfoCache.getInstance().getUser().getId()
										+ "_tempportrait.jpg");
						// Sets doctor_image and writes the local row before the upload below reads
						// that path.
						addUri(f.getAbsolutePath());
						try {
							// The portrait path is reused, so the loader's memory and disk caches
							// are cleared to drop the old image. Failures here are ignored.
							App.imageLoader
									.getImageProvider()
									.clearMemoryCache();
							App.imageLoader.getImageProvider()
									.clearDiskCache();
						} catch (Exception e) {
							e.fillInStackTrace();
						}
					}
				}
				// The save runs even when no bitmap came back; doctor_image then keeps its earlier
				// value.
				fag = 1;
				new Thread(updateDoctor).start();
				break;

			}

		}
	}

	/**
	 * Deletes any older file of that name, writes the bitmap as PNG, and returns the File even if
	 * writing failed. The quality value has no effect for PNG.
	 */
	public File savePortraitBitmap(Bitmap mBitmap, String fileName) {
		File f = new File(localCachePath, fileName);
		if (f.exists()) {
			f.delete();
		}
		if (f.exists()) {
			Log.e("e","删不掉！");
		}
		FileOutputStream out = null;
		try {
			f.createNewFile();
			out = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	/**
	 * Points doctor at the new portrait, shows it if it decodes, then inserts the doctor locally
	 * if no stored row exists, or updates it otherwise. A positive count updates the cached user
	 * name and the stored preferences.
	 */
	private void addUri(String path) {

		if (path != null) {
			doctor.doctor_image = path;
			Bitmap map = BitmapFactory.decodeFile(path);
			if (map != null) {
				imageView.setImageBitmap(map);
			}
			Doctor doc = Laoye.getCurrentDoctorById(doctor.doctor_id);
			long i = 0;
			if (doc == null) {
				i = DD.saveSingle(doctor);

			} else {
				Class<Doctor> c = Doctor.class;
				ContentValues cv = DD.getContentValuesByEntity(doctor, false);
				i = DD.update(c, cv, "doctor_id = ?",
						new String[] { doctor.doctor_id + "" });

			}
			if (i > 0) {
				try {
					UserInfoCache.getInstance().getUser()
							.setDoctorname(doctor.doctor_name);
					SharePreferencesOperator.GetInstance().updateCurDoc(
							mContext, doctor);
					SharePreferencesOperator.GetInstance().updateUserInfo(
							mContext, UserInfoCache.getInstance().getUser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				T.showToast("修改成功", 1);
			} else {
				T.showToast("修改失败", 1);
			}

		} else {
			T.showToast("修改失败", 1);
		}

	}

	/**
	 * Runs on the main thread. Only results flagged BACK_FLAG_ALBUM start a crop; every result is
	 * first passed to Utils.onHandMsg.
	 */
	public void onEventMainThread(E.BackResultEvent event) {
		Utils.onHandMsg(event.obj.toString());
		switch (event.flag) {
		case BACK_FLAG_ALBUM:
			currentPicPath = event.obj.toString();
			startPhotoZoom(currentPicPath);
			break;
		}
	}

	/**
	 * The first back press, with no key repeat, finishes with return=false. The method returns
	 * false for every key, so no key event is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("return", "false");
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	/**
	 * Every error is shown as a long toast; the stack trace is printed only for the album flag.
	 */
	public void onEventMainThread(E.ErrorEvent event) {
		Utils.onHandMsg(event.desc + " " + event.e.toString());
		Toast.makeText(this, event.desc + " " + event.e.toString(),
				Toast.LENGTH_LONG).show();
		switch (event.flag) {
		case BACK_FLAG_ALBUM:
			event.e.printStackTrace();
			break;
		}
	}
}
