/*
 * Shows the S_DEFAULT reminder templates as rows in an accordion. A worker thread fetches the
 * reply, parses it into the static list, then posts -1 or 0 to play_handler. The handler runs on
 * the main thread, dismisses the loading dialog shown in onInitView and builds rows only for -1.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.RemindPlay;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.RollingDialogUtils;
import com.bigdata.medical.widget.AccordionView;
import com.bigdata.medical.widget.NewLinearLayoutDefault;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemindActivityDefault extends BaseActivity {

    AccordionView accordionViewNew;

    /**
     * Static, so it is shared by every instance of this activity. The fetch thread writes it
     * before sending -1, and it is read only in play_handler.
     */
    static List<RemindPlay> getRemindPlay_list = new ArrayList<RemindPlay>();

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.remind_play_activity);

        mTitleBar.setLeftBack();
        mTitleBar.setTitleText("默认提醒项");
        RollingDialogUtils.show(mContext);

        // The fetch starts before accordionViewNew is looked up. This works because the reply is
        // handled on the main thread only after onInitView returns.
        new Thread(getRemindPlay).start();

        accordionViewNew=(AccordionView)findViewById(R.id.accordion_view);
        accordionViewNew.getcont(1);

    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onSetEvent() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Sends -1 when the code is 200 and Result passes the non-empty test, otherwise 0. Exceptions
     * are logged and also send 0.
     */
    public Runnable getRemindPlay = new Runnable() {
        @Override
        public void run() {
            try {
                String rs = HttpRequest.GetRemindPlay("S_DEFAULT");
                JSONObject res = new JSONObject(rs);

                if(res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")){ //有数据
                    Gson gson = new Gson();
                    getRemindPlay_list = gson.fromJson(res.getString("Result"), new TypeToken<List<RemindPlay>>() {
                    }.getType());
                    play_handler.sendMessage(play_handler.obtainMessage(-1));
                } else{
                    play_handler.sendMessage(play_handler.obtainMessage(0));
                }
            } catch (Exception err) {
                play_handler.sendMessage(play_handler.obtainMessage(0));
                Log.e("错误", String.valueOf(err.getMessage()));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler play_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for both codes, so a failed or empty fetch still clears the dialog and
            // leaves the accordion without rows.
            RollingDialogUtils.dismiss(mContext);
            if(msg.what==-1) {
                // Rows are labelled by position: the first template gets "0", the second "1", and
                // so on.
                int j=0;
                for(RemindPlay play : getRemindPlay_list){
                    NewLinearLayoutDefault menuLinearLayout = new NewLinearLayoutDefault(mContext);
                    menuLinearLayout.show(String.valueOf(j), play.getMessage_content(), mContext,play);
                    accordionViewNew.addView(menuLinearLayout);
                    j++;
                }

                accordionViewNew.SetData(getRemindPlay_list);
            }
        }
    };

}
