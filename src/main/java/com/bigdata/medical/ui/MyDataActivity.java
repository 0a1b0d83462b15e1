/*
 * Shows the signed-in doctor's profile and lets the user change it, sending each change to the
 * server before writing it to local storage. Views are bound in onInitView and filled by putDate
 * from the doctor held in UserInfoCache. Each row either opens an editing screen or a picker
 * dialog that writes into the shared doctor field. Edits start updateDoctor on a new thread, while
 * the portrait goes through camera or gallery, a square crop, a cache file and then
 * updateDoctorForImg. Both runnables report to handler with -1 for success and 0 for failure, and
 * only handler updates the local record, the preferences and the toasts.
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
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.PatientDetailItem;
import com.bigdata.medical.widget.SheetDialog;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity {
    private TextView name,depat,degree,hospital,position,gendar,age,birth;
    private LinearLayout zhiwei_lin,xueli_lin,gendar_lin,age_lin,birth_lin,
    keshi_lin,xinmin_lin,yiyuan_lin,code_lin,cv_lin,skill_lin,ln_icon;
    CubeImageView imageView;
    /**
     * Flag handed to PhotoUtils.onHandAlbum and matched in the BackResultEvent and ErrorEvent
     * handlers, so gallery results meant for this screen can be picked out.
     */
    static private final int BACK_FLAG_ALBUM = 0x900;
    /**
     * currentPicPath holds the picture being cropped until the crop returns. localCachePath is the
     * cache directory where the cropped portrait is written, and stays null when no cache
     * directory is available.
     */
    private String currentPicPath, localCachePath;
    private View dialogView ;
    /**
     * Request codes matched in onActivityResult: camera capture and gallery pick are handled by
     * these values, and RESULT_REQUEST_CODE marks the crop result.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021; //相册
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Profile shown and edited here; every dialog writes into it, and both upload runnables
     * serialize it whole.
     */
    Doctor doctor;
    /**
     * Request code for the CV and skill editor, whose result extra "doctor" carries the edited
     * values.
     */
    private static final int SET_COMMENT= 3033;
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.activity_mydata);

        // The user id must parse as a long, or Long.parseLong throws; the value becomes did, which
        // onInitData reads.
        String id = UserInfoCache.getInstance().getUser().getId();
        findViews();
        did = Long.parseLong(id);

        File fileDir;
        // Prefers the external cache when external storage is mounted and falls back to the app's
        // internal cache; savePortraitBitmap later writes into whichever is chosen.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            fileDir = getExternalCacheDir();
        }else {
            fileDir= getCacheDir();
        }
        if(fileDir != null) {
            this.localCachePath = fileDir.getAbsolutePath();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here as well as in onStop, so no events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is needed because onStop unregisters and the screen can resume many times;
        // greenrobot EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Rereads the current doctor on every resume, so values changed by the editing screens
        // show once the cache holds them; with no doctor cached the views keep their old text.
        doctor = UserInfoCache.getInstance().getCur_doc();
        if(doctor != null) putDate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * did is static, so it keeps the last user id for every instance; onInitData copies it into
     * doctor_id and stops early when it is 0.
     */
    static long did;
    Long doctor_id;
    @Override
    protected void onInitData() {
        doctor_id = did;
        getTitleBar().setTitleText("医生信息");
        getTitleBar().setLeftBack();
        if(doctor_id == null || doctor_id == 0)return;
        doctor = UserInfoCache.getInstance().getCur_doc();
        if(doctor == null)return;
        putDate();
    }
    /**
     * Copies the doctor's fields into the views; callers check that doctor is non-null first.
     */
    private void putDate(){
        name.setText(doctor.doctor_name);
        depat.setText(doctor.doctor_dept);
        degree.setText(doctor.getDoctor_degree());
        hospital.setText(doctor.getDoctor_hospital());
        position.setText(doctor.getDoctor_position());
        // Any gender value above 0 shows 男, and 0 or a negative value shows 女, matching the 1 and
        // 0 the gender dialog stores.
        if(doctor.getDoctor_gender() > 0){
            gendar.setText("男");
        }else
            gendar.setText("女");
        age.setText(doctor.getDoctor_age() + "");
        birth.setText(doctor.getDoctor_birthday());
        // A doctor_image that decodes as a local file is shown directly; otherwise the same string
        // is handed to App.imageLoader, and with no image the default user icon is shown.
        if(doctor.doctor_image != null){
            Bitmap map = BitmapFactory.decodeFile(doctor.doctor_image);
            if(map != null){
                imageView.setImageBitmap(map);
            }else {
                imageView.loadImage(App.imageLoader, doctor.doctor_image);
            }
        }
        else {
            imageView.setImageResource(R.drawable.user_icon);
        }
    }
    private void getDBData(){
    }

    @Override
    protected void onSetEvent() {
        // The title's right button works only while the login flag is set, and it edits a Doctor
        // looked up by id rather than the doctor field.
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharePreferencesOperator.GetInstance().getLoginFlag(MyDataActivity.this)) {
                    Doctor doctor;
                    String id = UserInfoCache.getInstance().getUser().getId();
                    // Looks for a Doctor row whose doctor_id equals the user id and whose user_id
                    // is empty; the first match is used.
                    List<Doctor> list = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ? AND user_id=''")
                            .selectionArgs(new String[]{new StringBuilder().append(id).toString()}));
                    if (list != null && list.size() > 0) {
                        doctor = list.get(0);
                    } else {
                        // With no match, a new Doctor is built from the user's id and mobile and
                        // passed to DD.saveSingle before the edit screen opens.
                        doctor = new Doctor();
                        doctor.setDoctor_id(Long.parseLong(id));
                        doctor.setDoctor_phone(UserInfoCache.getInstance().getUser().getMobile());
                        DD.saveSingle(doctor);
                    }
                    Intent intent = new Intent(MyDataActivity.this, EditDoctorActivity.class);
                    intent.putExtra("doctor", doctor);
                    startActivity(intent);
                }
            }
        });
        code_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,ScanActivity.class);
                startActivity(intent);
            }
        });
        // The name, department, hospital, title and education rows each pass the current doctor to
        // their own screen; this screen picks up their changes only by rereading UserInfoCache in
        // onResume.
        xinmin_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,NameActivity.class);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
            }
        });
        keshi_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,OfficesActivity.class);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
            }
        });
        yiyuan_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,HospitalActivity.class);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
            }
        });
        zhiwei_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,JobTitleActivity.class);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
            }
        });
        xueli_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,EducationActivity.class);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
            }
        });
        // Opens the photo source sheet; the user's choice comes back as a
        // SheetDialog.PhotoPickEvent.
        ln_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetDialog.display();
            }
        });
        // The CV and skill rows share SkillAndCVActivity and differ only by the "type" extra, 0
        // for the CV and 1 for skills; both return under SET_COMMENT.
        cv_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,SkillAndCVActivity.class);
                intent.putExtra("doctor",doctor);
                intent.putExtra("type",0);
                startActivityForResult(intent,SET_COMMENT);
            }
        });
        skill_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDataActivity.this,SkillAndCVActivity.class);
                intent.putExtra("doctor",doctor);
                intent.putExtra("type",1);
                startActivityForResult(intent,SET_COMMENT);
            }
        });
        birth_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year runs from 1970 to the current year, month from 1 to 12 and day from 1 to
                // 31, all starting at today's date.
                dialogView = getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
                final NumberPicker np1 = (NumberPicker)dialogView.findViewById(R.id.numberPicker1);
                final NumberPicker np2 = (NumberPicker)dialogView.findViewById(R.id.numberPicker2);
                final NumberPicker np3 = (NumberPicker)dialogView.findViewById(R.id.numberPicker3);
                np1.setMaxValue(Utils.getcurrentYear());
                np1.setMinValue(1970);
                np1.setValue(Utils.getcurrentYear());
                np2.setMaxValue(12);
                np2.setMinValue(1);
                np2.setValue(Utils.getcurrentMonth());
                np3.setMaxValue(31);
                np3.setMinValue(1);
                np3.setValue(Utils.getcurrentDay());
                new AlertDialog.Builder(mContext).setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Month and day below 10 get a leading zero, so 1985, 3 and 7 give
                        // "1985-03-07", and 1985, 11 and 7 give "1985-11-07".
                        if(np2.getValue() < 10 && np3.getValue() < 10)
                        birth.setText(np1.getValue() + "-" + "0"+np2.getValue() + "-" + "0"+np3.getValue());
                        else if(np2.getValue() >= 10 && np3.getValue() < 10)
                            birth.setText(np1.getValue() + "-"  +np2.getValue() + "-" + "0"+np3.getValue());
                        else if(np2.getValue() < 10 && np3.getValue() >= 10)
                            birth.setText(np1.getValue() + "-" + "0"+np2.getValue() + "-" + np3.getValue());
                        else birth.setText(np1.getValue() + "-" +np2.getValue() + "-" + np3.getValue());
                        // The formatted text itself becomes doctor_birthday, so the date string
                        // keeps this yyyy-MM-dd shape.
                        doctor.doctor_birthday = (String) birth.getText();
                        // The upload runs off the main thread; its result reaches handler as a
                        // message.
                        new Thread(updateDoctor).start();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView = getLayoutInflater().inflate(R.layout.dialog_number, null);
                final NumberPicker np = (NumberPicker)dialogView.findViewById(R.id.numberPicker1);
                final NumberPicker np1 = (NumberPicker)dialogView.findViewById(R.id.numberPicker2);
                // The tens digit runs from 2 to 6 and the units digit from 0 to 9, so ages from 20
                // to 69 can be picked.
                np.setMaxValue(6);
                np.setMinValue(2);
                np.setValue(2);
                np.setFocusable(true);
                np.setFocusableInTouchMode(true);
                np1.setMaxValue(9);
                np1.setMinValue(0);
                np1.setFocusable(true);
                np1.setFocusableInTouchMode(true);
                new AlertDialog.Builder(mContext).setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The two digits are joined as text and parsed back, so 3 and 5 give "35"
                        // and doctor_age 35.
                        age.setText(np.getValue()+""+np1.getValue());
                        doctor.doctor_age = Integer.valueOf(age.getText().toString());
                        new Thread(updateDoctor).start();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        gendar_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView = getLayoutInflater().inflate(R.layout.dialog_gendar, null);
                final RadioButton np = (RadioButton)dialogView.findViewById(R.id.male);
                final RadioButton np1 = (RadioButton)dialogView.findViewById(R.id.female);
                // Preselects the radio button with the same rule putDate uses, where a value above
                // 0 means 男.
                if(doctor.getDoctor_gender() > 0)
                    np.setChecked(true);
                else np1.setChecked(true);
                new AlertDialog.Builder(mContext).setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Male is stored as 1 and female as 0.
                        if(np.isChecked()){
                            gendar.setText("男");
                            doctor.doctor_gender = 1;
                        }
                        else {
                            gendar.setText("女");
                            doctor.doctor_gender = 0;
                        }
                        new Thread(updateDoctor).start();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }
    private void findViews(){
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
        // The age row is hidden, but the age text view keeps its own click listener from
        // onSetEvent.
        age_lin.setVisibility(View.GONE);
        birth_lin = (LinearLayout) findViewById(R.id.birth_lin);
        cv_lin = (LinearLayout) findViewById(R.id.cv_lin);
        skill_lin = (LinearLayout) findViewById(R.id.skill_lin);
        imageView = (CubeImageView) findViewById(R.id.touxiang);
        ln_icon = (LinearLayout) findViewById(R.id.ln_icon);
    }
    /**
     * Handles the event only by passing caseID as text to L.h; nothing on this screen changes.
     */
    public void onEvent(PatientDetailItem.DeleteCaseEvent event) {
        L.h(event.pdm.caseID + "");
    }
    /**
     * Starts the camera or the gallery picker through PhotoUtils; the results come back to
     * onActivityResult.
     */
    public void onEvent(final SheetDialog.PhotoPickEvent event){
        if(event.pp == PicPick.PHOTO){
            PhotoUtils.getInstance().doTakePhoto(this);
        }else if (event.pp == PicPick.ABLUM){
            PhotoUtils.getInstance().doPickPhotoFromGallery(this);
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(String path) {
        Uri uri;
        // Crops through the system crop action on the image URI built from the file path.
        uri = Uri.parse(Utils.getImageUriByFile(path));

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale",false);
        // With return-data set, the cropped bitmap comes back in the result's "data" extra instead
        // of as a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case CAMERA_WITH_DATA:
                    // A camera picture goes straight to cropping. A gallery pick instead goes
                    // through onHandAlbum, and its path arrives later as a BackResultEvent.
                    currentPicPath = PhotoUtils.getInstance().onHandPhoto();
                    startPhotoZoom(currentPicPath);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    PhotoUtils.getInstance().onHandAlbum(data, this, BACK_FLAG_ALBUM);
                    break;
                case RESULT_REQUEST_CODE:
                    // The picture the crop was made from is deleted once the crop returns, and the
                    // path is cleared so a later result does not try again.
                    if(currentPicPath != null){
                        File file = new File(currentPicPath);
                        if(file.exists()) {
                            file.delete();
                        }
                        currentPicPath = null;
                    }
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if(extras != null && extras.getParcelable("data") != null) {
                            Bitmap photo = extras.getParcelable("data");

                            // The bitmap is saved under the user id with a fixed suffix, so each
                            // new portrait replaces the previous file.
                            File f = savePortraitBitmap(photo, (String.valueOf(UserInfoCache.getInstance().getUser().getId()) + "_tempportrait.jpg"));
                            addUri(f.getAbsolutePath());
                            try {
                                // Both image caches are cleared so that the same file path does
                                // not bring back the old portrait; failures here are ignored.
                                App.imageLoader.getImageProvider().clearMemoryCache();
                                App.imageLoader.getImageProvider().clearDiskCache();
                            }catch (Exception ex){
                                ex.fillInStackTrace();
                            }
                        }
                    }
                    // The profile and portrait upload runs even when no bitmap came back; then
                    // doctor_image keeps its earlier value.
                    new Thread(updateDoctorForImg).start();
                    break;
                case SET_COMMENT:
                    // Only the CV and skill values are taken from the returned doctor, so the
                    // other fields edited here stay as they are.
                    Doctor temp = (Doctor) data.getSerializableExtra("doctor");
                    doctor.setDoctor_cv(temp.getDoctor_cv());
                    doctor.setDoctor_skill(temp.getDoctor_skill());
                    new Thread(updateDoctor).start();
                    break;
            }
        }
    }
    /**
     * Writes the bitmap into localCachePath under fileName and returns the file. Any existing file
     * is deleted first, and a failed delete is only logged.
     */
    public File savePortraitBitmap(Bitmap mBitmap, String fileName){
        File f = new File( this.localCachePath, fileName);
        if (f.exists()) {
            f.delete();
        }
        if(f.exists()){
            Log.e("e","删不掉！");
        }
        FileOutputStream fOut= null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality of 100, and the bytes are PNG even
            // though the name ends in .jpg.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            // Write errors are only printed; the file is still returned, so callers may get an
            // empty or missing file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The returned File is built before any write, so it is never null.
        return f;
    }

    /**
     * Points doctor_image at the new local file and shows it if it decodes; a null path changes
     * nothing.
     */
    private void addUri(String path){
        if(path != null) {
            doctor.doctor_image = path;
            Bitmap map = BitmapFactory.decodeFile(path);
            if(map != null)
                imageView.setImageBitmap(map);
        }
    }

    /**
     * Every result is passed to Utils.onHandMsg, and only the album flag starts a crop, using the
     * returned path.
     */
    public void onEventMainThread(E.BackResultEvent event) {
        Utils.onHandMsg(event.obj.toString());
        switch (event.flag) {
            case BACK_FLAG_ALBUM:
                this.currentPicPath = event.obj.toString();
                startPhotoZoom(currentPicPath);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the description and exception text as a long toast for every flag; only album errors
     * also print the stack trace.
     */
    public void onEventMainThread(E.ErrorEvent event) {
        Utils.onHandMsg(event.desc + " " + event.e.toString());
        Toast.makeText(this,event.desc + " " + event.e.toString(),Toast.LENGTH_LONG).show();
        switch (event.flag) {
            case BACK_FLAG_ALBUM:
                event.e.printStackTrace();
                break;
            default:
                break;
        }
    }
    /**
     * Sends the whole doctor as JSON with its id. A "Code" of "200" in the reply sends -1; any
     * other code, or any exception such as a network error or a reply that is not JSON, sends 0.
     */
    Runnable updateDoctor = new Runnable() {
        @Override
        public void run() {
            try {
                Gson gson = new Gson();
                String dataEn = gson.toJson(doctor);
                String res = HttpRequest.UpdateDoctorInfo(String.valueOf(doctor.doctor_id), dataEn);
                JSONObject object = new JSONObject(res);
                if (object.getString("Code").contentEquals("200")) {
                    handler.sendMessage(handler.obtainMessage(-1));
                }else {
                    handler.sendMessage(handler.obtainMessage(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(0));
            }
        }
    };
    /**
     * The profile is uploaded first. The icon is posted only if that succeeds and doctor_image
     * names an existing file; otherwise a missing file still counts as success. If the icon upload
     * answers anything but "200", 0 is sent and "修改失败" is shown.
     */
    Runnable updateDoctorForImg = new Runnable() {
        @Override
        public void run() {
            try {
                Gson gson = new Gson();
                String dataEn = gson.toJson(doctor);
                String res = HttpRequest.UpdateDoctorInfo(String.valueOf(doctor.doctor_id), dataEn);
                JSONObject object = new JSONObject(res);
                if (object.getString("Code").contentEquals("200")) {
                    // With no image set, a successful profile upload is reported as success
                    // without posting an icon.
                    if(doctor.doctor_image == null){
                        handler.sendMessage(handler.obtainMessage(-1));
                    }else{
                        File file = new File(doctor.doctor_image);
                        if(file.exists()){
                            String res1 = HttpRequest.PostIcon(doctor.doctor_id,file);
                            JSONObject object1 = new JSONObject(res1);
                            if (object1.getString("Code").contentEquals("200")) {
                                handler.sendMessage(handler.obtainMessage(-1));
                            } else {
                                handler.sendMessage(handler.obtainMessage(0));
                            }
                        }else {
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
     * Created as a field while the activity is built, so it handles messages on the main thread
     * and can touch views and toasts that the upload threads cannot.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                // Turns the in-memory doctor into ContentValues and applies them to rows with the
                // same doctor_id; only a positive result counts as saved.
                ContentValues cv = DD.getContentValuesByEntity(doctor, false);

                if ((long) DD.update(Doctor.class, cv, "doctor_id = ?", new String[]{new StringBuilder().append(doctor.doctor_id).toString()}) > 0) {
                    try {
                        // On success, the cached user's name follows the doctor's name, and both
                        // the current doctor and the user are written to preferences; a
                        // JSONException there is only printed, and 修改成功 is still shown.
                        UserInfoCache.getInstance().getUser().setDoctorname(doctor.doctor_name);
                        SharePreferencesOperator.GetInstance().updateCurDoc(MyDataActivity.this, doctor);
                        SharePreferencesOperator.GetInstance().updateUserInfo(MyDataActivity.this,UserInfoCache.getInstance().getUser());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    T.showToast("修改成功",1);

                } else {
                    T.showToast("修改失败",1);
                }
            }
            else {
                T.showToast("修改失败",1);
            }
        }
    };
}
