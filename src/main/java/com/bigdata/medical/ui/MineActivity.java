/*
 * Shows the signed-in doctor's profile screen with name, workplace line and photo, and routes taps
 * on its rows to other screens. On resume the user id is re-read into the static did, and
 * onInitData either fills the views from the doctor cached in UserInfoCache or starts the
 * getDoctor worker. That worker's result comes back through handler and is stored before putDate
 * draws it. putDate needs doctor set and the views found in onInitView. A back press goes to
 * exit(), which needs two presses within two seconds, timed by mHandler, to end the process.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.FriendShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;

import in.srain.cube.image.CubeImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
@SuppressLint("ShowToast")
public class MineActivity extends BaseActivity {


    TextView t_name, t_postion;
    LinearLayout lin_myappointment, lin_myclinic;
    CubeImageView imageView;
    Doctor doctor;
    /**
     * Static, so the parsed user id outlives this instance; onInitView and onResume both write it
     * from the cached user before onInitData copies it into doctor_id.
     */
    static long did;
    Long doctor_id;

//		get doctor 
    Runnable getDoctor = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on a worker thread and reports to handler. A what of -1 carries the first
                // entry of Result as obj; the handler sets doctor from it. A what of 0 means a
                // non-200 Code, an empty list, or any exception.
                String res = HttpRequest.QueryDoctorByid(doctor_id);
                JSONObject rs = new JSONObject(res);
                if (rs.getString("Code").contentEquals("200")) {
                    List<Doctor> doc = new Gson().fromJson(rs.getString("Result").toString(), new TypeToken<List<Doctor>>() {
                    }.getType());
                    if (doc != null && doc.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(-1, doc.get(0)));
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
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                // 存号一份

                doctor = (Doctor) msg.obj;
                // The fetched doctor goes to DD.saveSingle and is written as the current doctor
                // through SharePreferencesOperator before the views are filled, so a JSONException
                // thrown in this block skips putDate.
                try {
                    DD.saveSingle(doctor);
                    SharePreferencesOperator.GetInstance().updateCurDoc(MineActivity.this, doctor);
                    putDate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.activity_mine);
        t_name = (TextView) findViewById(R.id.te_minzi);
        t_postion = (TextView) findViewById(R.id.te_zhiwei);
        imageView = (CubeImageView) findViewById(R.id.min_imageview);
        lin_myappointment = (LinearLayout) findViewById(R.id.lin_myappointment);
        lin_myclinic = (LinearLayout) findViewById(R.id.lin_myclinic);

        String id = UserInfoCache.getInstance().getUser().getId();
        // Parses the cached user's id as a long; a non-numeric id throws NumberFormatException
        // here.
        did = Long.parseLong(id);
    }

    @Override
    protected void onInitData() {


        // Copies the static did into doctor_id, which getDoctor reads on its worker thread; a zero
        // id returns here with no request made and the views left unfilled.
        doctor_id = did;
        getTitleBar().setTitleText("我的空间");
        if (doctor_id == null || doctor_id == 0) {
            return;
        }
        // A doctor already cached in UserInfoCache is drawn at once; only when none is cached is
        // the server asked, on a new thread whose result arrives through handler.
        doctor = UserInfoCache.getInstance().getCur_doc();
        if (doctor != null) {
            putDate();
        } else {
            new Thread(getDoctor).start();
        }

    }

    /**
     * One Intent is shared by every branch of myon; each branch calls setClass to point it at its
     * own target before starting it.
     */
    Intent intent = new Intent();

    @Override
    protected void onSetEvent() {

    }

    /**
     * Click target for the rows of the layout, dispatched by view id. Rows that pass
     * doctor.template_id as the "doctor" extra do nothing while doctor is still null, for example
     * before getDoctor has answered.
     */
    public void myon(View view) {
        switch (view.getId()) {
            case R.id.lin_gerenzhiliao:
                intent.setClass(this, MyDataActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_jieshaorenku://根据介绍人列表查询信息
                intent.setClass(this, IntroducerInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_yishenku://医生库
                intent.setClass(this, DoctorLibraryActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_xiufuyisheng://修复医生
                intent.setClass(this, RepairDoctorListActivity.class);
                startActivity(intent);
                break;


            case R.id.lin_zhongzhiti://种植体型号
                intent.setClass(this, MaterialListActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_myappointment://我的约诊
                if (doctor == null) break;
                intent.setClass(this, MyAppointActivity.class);
                intent.putExtra("doctor", doctor.template_id);
                startActivity(intent);
                break;
            case R.id.lin_myclinic://我的门诊
                if (doctor == null) break;
                intent.setClass(this, ClinicListActivity.class);
                intent.putExtra("doctor", doctor.template_id);
                startActivity(intent);
                break;
            case R.id.lin_tixinmoban://提醒模板
                if (doctor == null) break;
                intent.setClass(this, RemindPlateActivity.class);
                intent.putExtra("doctor", doctor.template_id);
                startActivity(intent);
                break;
            case R.id.lin_shujufenxi://数据分析
                intent.setClass(this, DataManageActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_share:
                // Sharing needs a cached current doctor and a non-empty Cr_path; the bitmap loaded
                // from that path and an invite link built from HttpRequest.UPL_PATH plus the user
                // id are handed to FriendShareDialog, otherwise the tap does nothing.
                if (UserInfoCache.getInstance().getCur_doc() != null && UserInfoCache.getInstance().getCr_path() != null && UserInfoCache.getInstance().getCr_path().length() > 0) {
                    Bitmap bp = PhotoUtils.getLoacalBitmap(UserInfoCache.getInstance().getCr_path());
                    new FriendShareDialog(mContext, bp, HttpRequest.UPL_PATH + "Weixin/view/InviteFriends.aspx?doctorId=" + UserInfoCache.getInstance().getUser().getId() + "&from=singlemessage&isappinstalled=1", "牙医新生活倡导者：年种植上千颗不是梦", "他，3张牙椅上千颗植体；他，拥有上万名高端用户；种牙管家，开启牙医新生活！").show();
                }

                break;
            case R.id.lin_shezhi://设置
                intent.setClass(this, SetActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 填充页面数据
    public void putDate() {

        // Needs doctor to be non-null. A doctor whose is_sign is 0 gets the appointment and clinic
        // rows hidden.
        if (doctor.is_sign == 0) {
            lin_myappointment.setVisibility(View.GONE);
            lin_myclinic.setVisibility(View.GONE);
        }
        t_name.setText(doctor.doctor_name);
        // Joins hospital, a dash, then dept and position with no separator: hospital "A", dept "B"
        // and position "C" give "A-BC".
        t_postion.setText(doctor.doctor_hospital + "-" + doctor.doctor_dept + doctor.doctor_position);
        // doctor_image is first tried as a local file path; when BitmapFactory.decodeFile returns
        // null the same string goes to CubeImageView.loadImage with App.imageLoader, and a null
        // path shows the icon_code drawable.
        if (doctor.doctor_image != null) {
            Bitmap map = BitmapFactory.decodeFile(doctor.doctor_image);
            if (map != null) {
                imageView.setImageBitmap(map);
            }
            else
            {
                imageView.loadImage(App.imageLoader, doctor.doctor_image);
            }


        } else {
            imageView.setImageResource(R.drawable.icon_code);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user id on every resume and reruns onInitData, so a doctor changed in
        // UserInfoCache by another screen is shown on return here.
        did = Long.parseLong(UserInfoCache.getInstance().getUser().getId());
        onInitData();
    }

    /**
     * True for two seconds after the first back press; mHandler clears it when the delayed message
     * arrives.
     */
    boolean isExit;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never reaches super.onKeyDown, so exit() alone decides whether to warn or quit;
        // other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void exit() {
        // First press sets the flag, shows the toast and queues the reset 2000 ms later. A second
        // press before that message is handled calls System.exit(0), ending the whole process
        // rather than just this activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            System.exit(0);
        }
    }


}
