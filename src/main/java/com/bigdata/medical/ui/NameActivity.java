/*
 * Lets the user edit the doctor's name and push the whole doctor record to the server. onInitView
 * takes the Doctor from the "doctor" intent extra and fills the field, and the title bar's right
 * button validates the text and starts updateDoctor on a new thread. updateDoctor sends the
 * record, uploads the photo when doctor_image names an existing file, and reports -1 or 0 to
 * handler. On -1, handler writes the record locally, refreshes the cached user and preferences,
 * and finishes.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 姓名
 */
public class NameActivity extends BaseActivity {

    private EditText name;
    Doctor doctor;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.activity_name);
        // The extra must hold a Doctor; without it the screen throws at once instead of opening.
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        if (doctor == null) {
            throw new RuntimeException("传进来的个人信息为空");
        }
        mTitleBar.setTitleText("修改姓名");
        getTitleBar().setRightDrawable(R.drawable.btn_complet);
        mTitleBar.setLeftBack();

        name = (EditText) findViewById(R.id.edit_name);
        // A null or empty stored name leaves the field blank.
        if (doctor.doctor_name != null && !doctor.doctor_name.equals("")) {
            name.setText(doctor.doctor_name);
        }
    }

    @Override
    protected void onInitData() {
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as empty and shows the field error
                // instead of starting a request.
                String names = name.getText().toString().trim();

                if (Utils.isEmpty(names)) {
                    name.setError("姓名输入为空");
                    name.requestFocus();
                } else {
                    // The new name is written into the shared doctor object before the request,
                    // since updateDoctor serializes that object as it stands.
                    doctor.doctor_name = names;
                    new Thread(updateDoctor).start();
                }
            }
        });
    }

    Runnable updateDoctor = new Runnable() {
        @Override
        public void run() {
            try {
                Gson gs = new Gson();
                String dataEn = gs.toJson(doctor);
                String res = HttpRequest.UpdateDoctorInfo(String.valueOf(doctor.doctor_id), dataEn);
                JSONObject rs = new JSONObject(res);
                // A 200 Code with no image path counts as success. With an image path, an existing
                // file is uploaded by PostIcon and its Code decides; a path that is not an
                // existing file skips the upload and still counts as success.
                if (rs.getString("Code").contentEquals("200")) {

                    if (doctor.doctor_image == null) {
                        handler.sendMessage(handler.obtainMessage(-1));
                    } else {

                        File file = new File(doctor.doctor_image);
                        if (file.exists()) {
                            String res1 = HttpRequest.PostIcon(doctor.doctor_id, file);
                            rs = new JSONObject(res1);
                            if (rs.getString("Code").contentEquals("200")) {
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
                // Any failure while parsing or during either request, including a missing Code
                // key, reports 0.
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(0));
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                Class<Doctor> c = Doctor.class;
                ContentValues cv = DD.getContentValuesByEntity(doctor, false);
                // Updates rows matching doctor_id; when that count is 0, DD.saveSingle is called
                // and the same update is repeated, and only a count above 0 leads to the success
                // path.
                long i = DD.update(c, cv, "doctor_id = ?",
                        new String[]{doctor.doctor_id + ""});
                if (i == 0) {
                    DD.saveSingle(doctor);
                    i = DD.update(Doctor.class, cv,
                            "doctor_id = ?", new String[]{(doctor.doctor_id + "")});
                }
                if (i > 0) {
                    try {
                        // Keeps the cached user's name and both stored preference entries in step
                        // with the new name; a JSONException here is printed and the success steps
                        // below still run.
                        UserInfoCache.getInstance().getUser().setDoctorname(doctor.doctor_name);
                        SharePreferencesOperator.GetInstance().updateCurDoc(NameActivity.this, doctor);
                        SharePreferencesOperator.GetInstance().updateUserInfo(NameActivity.this, UserInfoCache.getInstance().getUser());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    T.showToast("修改成功", 1);
                    Intent intent = new Intent();
                    intent.putExtra("return", "true");
                    // The caller receives RESULT_OK with "return" set to "true".
                    setResult(RESULT_OK, intent);
                    doFinish();
                } else {
                    T.showToast("修改失败", 1);
                }
                // Runs after both outcomes of the local write, so any -1 message closes the
                // screen; a 0 message leaves it open with the field still editable for another
                // try.
                finish();
            } else {
                T.showToast("修改失败", 1);
            }
        }
    };

    @Override
    protected void onSetEvent() {

    }

}
