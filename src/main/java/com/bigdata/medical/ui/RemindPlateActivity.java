/*
 * Lets the doctor pick S_DEFAULT or U_DIY as the reminder template through two checkboxes that act
 * as a radio pair, and opens the screen for either set. Checking a box stores the choice in
 * templateid and starts getCheckbox on a worker thread. That thread saves the choice on the server
 * and posts -1 on a 200 reply. play_handler then writes template_id to the local Doctor row and to
 * the cached current doctor.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindPlateActivity extends BaseActivity {
    CheckBox checkbox_mould,checkbox_mould2;
    Intent intent = new Intent();
    String templateid;
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.remind_plate);
        mTitleBar.setLeftBack();
        mTitleBar.setTitleText("提醒模版");

        checkbox_mould=(CheckBox)findViewById(R.id.checkbox_mould);
        checkbox_mould2=(CheckBox)findViewById(R.id.checkbox_mould2);

        // The saved template is applied before the listeners are attached, so restoring it starts
        // no save. Any other id leaves both boxes as the layout sets them.
        Doctor doctor= UserInfoCache.getInstance().getCur_doc();
        String id = doctor.getTemplate_id();
        if(id.equals("S_DEFAULT")) {
            checkbox_mould.setChecked(true);
            checkbox_mould2.setChecked(false);
        }else {
            if(id.equals("U_DIY")){
                checkbox_mould2.setChecked(true);
                checkbox_mould.setChecked(false);
            }
        }
        checkbox_mould.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check acts. The box this one unchecks fires its own listener with false,
                // which does nothing, so one click starts one save.
                if(isChecked){
                    templateid="S_DEFAULT";
                    checkbox_mould2.setChecked(false);
                    new Thread(getCheckbox).start();
                }
            }
        });

        checkbox_mould2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    templateid="U_DIY";
                    checkbox_mould.setChecked(false);
                    new Thread(getCheckbox).start();
                   }
            }
        });
    }
    /**
     * With no network this only shows a toast. Otherwise it checks the matching box and opens that
     * template's screen.
     */
    public void myon(View view) {
        if (!Utils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "请检查网络连接", 2000).show();
        } else {
            switch (view.getId()) {

                case R.id.button_moren:
                    // Checking the box fires its listener, so the template is saved as well as
                    // opened. If the box was already checked, nothing changes and no save starts.
                    checkbox_mould.setChecked(true);
                    checkbox_mould2.setChecked(false);
                    // The single intent field is reused: setClass replaces the target each time,
                    // and no extras are added.
                    intent.setClass(this, RemindActivityDefault.class);
                    this.startActivity(intent);

                    break;
                case R.id.button_zidingyi:
                    checkbox_mould2.setChecked(true);
                    checkbox_mould.setChecked(false);
                    intent.setClass(this, RemindActivityDIY.class);
                    this.startActivity(intent);

                    break;

                default:
                    break;
            }
        }
    }
    @Override
    protected void onInitData() {

    }
    public Runnable getCheckbox = new Runnable() {
        @Override
        public void run() {
            try {
                String rs = HttpRequest.saveCheckbox(templateid);
                JSONObject res = new JSONObject(rs);

                // A non-200 reply sends 0, which play_handler ignores. An exception is only logged
                // and sends nothing.
                if(res.getString("Code").contentEquals("200")){
                    play_handler.sendMessage(play_handler.obtainMessage(-1));
                } else{
                    play_handler.sendMessage(play_handler.obtainMessage(0));
                }
            } catch (Exception err) {
                Log.e("错误", String.valueOf(err.getMessage()));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler play_handler = new Handler(){
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==-1) {
                Toast.makeText(RemindPlateActivity.this,"保存成功",2000).show();
                //修改本地数据库
                ContentValues cv = new ContentValues();
                // Updates the Doctor row whose doctor_id equals the logged-in user's id.
                cv.put("template_id",templateid);
                DD.update(Doctor.class, cv, "doctor_id=?", new String[]{UserInfoCache.getInstance()
                        .getUser().getId()});

                // The cached doctor is updated and stored through SharePreferencesOperator, so the
                // checkboxes read the new template next time. If that throws a JSONException, it
                // is printed and the database change stays.
                try {
                    //获取当前登录医生信息
                    Doctor doctor = UserInfoCache.getInstance().getCur_doc();
                    doctor.template_id=templateid;
                    SharePreferencesOperator.GetInstance().updateCurDoc(
                            mContext, doctor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onSetEvent() {

    }
}
