/*
 * Shows the profile of the doctor named by the long extra "doctor_id", which open sets. onInitData
 * first tries Laoye.getDoctorById. When that returns null, it starts getDoctor on a new thread,
 * which queries the server, parses the "Result" array with Gson and stores the first entry in
 * doctor. The worker posts -1 to handler on success and 0 otherwise. Only -1 runs putDate, so on
 * failure the text views stay as laid out. findViews, called from onInitView, must have run before
 * putDate uses the views.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.PatientDetailItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class DoctorFrientInfoActivity extends BaseActivity {
    Doctor doctor;
    Long doctor_id;
    public static void open(Context context, long doctor_id) {
        Intent i = new Intent(context, DoctorFrientInfoActivity.class);
        i.putExtra("doctor_id", doctor_id);
        context.startActivity(i);
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setContentViewWithActionBar(R.layout.activity_doctor_info);
        findViews();
    }

    private TextView position;
    private TextView name;
    private TextView hospital;
    private TextView depat;
    private TextView degree;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onInitData() {

        // The default of 0L stands for an absent extra, and then no lookup or request happens.
        doctor_id = getIntent().getLongExtra("doctor_id", 0L);
        getTitleBar().setTitleText("医生信息");
        getTitleBar().setLeftBack();
        if (doctor_id != null && doctor_id.longValue() != 0L) {
            doctor=Laoye.getDoctorById(doctor_id);
            if (doctor != null) {
                putDate();
            } else {
                // 本地没有时从服务器获取
                new Thread(getDoctor).start();
            }
        }
    }

    private void putDate() {
        name.setText(doctor.doctor_name);
        depat.setText(doctor.doctor_dept);
        degree.setText(doctor.getDoctor_degree());
        hospital.setText(doctor.getDoctor_hospital());
        position.setText(doctor.getDoctor_position());
    }

    private void getDBData() {


    }

    @Override
    protected void onSetEvent() {

    }

    private void findViews() {
        name = (TextView) findViewById(R.id.name);
        depat = (TextView) findViewById(R.id.depat);
        degree = (TextView) findViewById(R.id.degree);
        hospital = (TextView) findViewById(R.id.hospital);
        position = (TextView) findViewById(R.id.position);
    }
    /**
     * A Handler built without a looper binds to the thread constructing the activity, which is the
     * main thread, so handleMessage may touch the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                putDate();
            }
        }
    };
    Runnable getDoctor = new Runnable() {

        @Override
        public void run() {
            try {
                String res = HttpRequest.QueryDoctorByid(doctor_id);
                JSONObject rs = new JSONObject(res);

                // The response code is compared as the string "200"; any other code posts 0.
                if (rs.getString("Code").contentEquals("200")) {
                    Gson son = new Gson();
                    // Result is parsed as a JSON array of doctors; with two entries, only the
                    // first is kept.
                    List<Doctor> doc = son.fromJson(rs.getString("Result")
                            .toString(), new TypeToken<List<Doctor>>() {
                    }.getType());
                    if (doc != null && doc.size() > 0) {
                        doctor = doc.get(0);
                        handler.sendMessage(handler.obtainMessage(-1));
                    } else {
                        handler.sendMessage(handler.obtainMessage(0));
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
     * Receives DeleteCaseEvent posts from onInitView until onDestroy and only hands the event's
     * case id, as a string, to L.h.
     */
    public void onEvent(PatientDetailItem.DeleteCaseEvent event) {
        L.h(""+event.pdm.caseID);
    }
}
