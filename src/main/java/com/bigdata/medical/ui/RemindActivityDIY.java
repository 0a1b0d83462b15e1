/*
 * Loads the user's U_DIY reminder templates on a worker thread and shows each one as a row in an
 * accordion. The fetch thread parses the reply into the static list and posts a code to
 * play_handler, which runs on the main thread. The handler either builds the rows or, for an empty
 * reply, saves the S_DEFAULT set once and fetches again. Row deletions arrive as EventBus
 * dialog-confirm events, so the activity registers in onInitView and unregisters in onDestroy.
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
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.LinearLayoutRemindDIY;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemindActivityDIY extends BaseActivity {

    AccordionView accordionViewNew;
    public static final int RESULT_NO=5;
    public static final int RESULT_YES=6;
    int intExtra;
    boolean defaultSaved;

    /**
     * Static, so every instance of this activity shares it. The fetch thread replaces it whole
     * with the Gson result before sending -1, and play_handler reads it only after that message.
     */
    static List<RemindPlay> getRemindPlay_list = new ArrayList<RemindPlay>();

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.activity_remind_diy);
        mTitleBar.setLeftBack();
        mTitleBar.setTitleText("自定义提醒项");
        EventBus.getDefault().register(this);

        // A missing "id" extra reads as 0. That is the only case that shows the loading dialog,
        // and play_handler dismisses it only in the same case.
        intExtra = getIntent().getIntExtra("id",0);
        if(intExtra==0){
            RollingDialogUtils.show(mContext);
        }

        // Starting the fetch before findViewById works because play_handler handles the reply on
        // the main thread, which runs it only after onInitView returns.
        new Thread(getRemindPlay).start();

        accordionViewNew=(AccordionView)findViewById(R.id.accordion_view);
        accordionViewNew.getcont(2);

    }

    /**
     * EventBus calls this when a dialog's OK is pressed. Only events whose obj is a
     * LinearLayoutRemindDIY row are handled, and that row deletes itself.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event){
        if (event.obj instanceof LinearLayoutRemindDIY) {
            LinearLayoutRemindDIY linearLayout = (LinearLayoutRemindDIY) event.obj;
            linearLayout.delete();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onInitView, so the destroyed activity stops receiving
        // dialog events.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Sends RESULT_NO (5) for code 200 with an empty Result, -1 for code 200 with a non-empty
     * Result, and 0 for any other code or an exception, which is also logged.
     */
    public Runnable getRemindPlay = new Runnable() {
        @Override
        public void run() {
            try {
                String rs = HttpRequest.GetRemindPlay("U_DIY");
                JSONObject res = new JSONObject(rs);

                if(res.getString("Code").contentEquals("200") && res.getJSONArray("Result").length()==0){
                    play_handler.sendMessage(play_handler.obtainMessage(RESULT_NO));
                }else {
                    if (res.getString("Code").contentEquals("200") && res.getJSONArray("Result").length()>0) {
                        Gson gson = new Gson();
                        getRemindPlay_list = gson.fromJson(res.getString("Result"), new TypeToken<List<RemindPlay>>() {
                        }.getType());
                        play_handler.sendMessage(play_handler.obtainMessage(-1));
                    } else {
                        play_handler.sendMessage(play_handler.obtainMessage(0));
                    }
                }
            } catch (Exception err) {
                play_handler.sendMessage(play_handler.obtainMessage(0));
                Log.e("错误", String.valueOf(err.getMessage()));
            }
        }
    };
    /**
     * Saves the S_DEFAULT set. A 200 reply sends RESULT_YES, which starts getRemindPlay again. If
     * that fetch is still empty, the default set is not saved a second time.
     */
    public Runnable batchsavetemplate = new Runnable() {
        @Override
        public void run() {
            try {
                String rs = HttpRequest.batchsavetemplate("S_DEFAULT");
                JSONObject res = new JSONObject(rs);

                if(res.getString("Code").contentEquals("200") ){
                    play_handler.sendMessage(play_handler.obtainMessage(RESULT_YES));
                }else {
                    play_handler.sendMessage(play_handler.obtainMessage(0));
                    }
                } catch (Exception err) {
                Log.e("错误", String.valueOf(err.getMessage()));
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler play_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including the intermediate RESULT_NO and RESULT_YES steps,
            // so the dialog is dismissed on the first reply.
            if(intExtra==0) {
                RollingDialogUtils.dismiss(mContext);
            }
            if(msg.what==-1) {
                // j labels each row by its position: three templates give rows "0", "1" and "2" in
                // list order.
                int j=0;
                for (RemindPlay play : getRemindPlay_list) {
                    LinearLayoutRemindDIY menuLinearLayout = new LinearLayoutRemindDIY(mContext);
                    menuLinearLayout.show(String.valueOf(j), play.getMessage_content(), mContext,play);
                    accordionViewNew.addView(menuLinearLayout);
                    j++;
                }

                accordionViewNew.SetData(getRemindPlay_list);
                accordionViewNew.refresh();
            }else {
                // No templates yet: save the default set, then load again
                if(msg.what ==RESULT_NO){
                    // Example: an empty reply sends 5, so defaultSaved becomes true and the save
                    // starts. Its 200 reply sends 6, which fetches again, and a non-empty reply
                    // then sends -1.
                    if (!defaultSaved) {
                        defaultSaved = true;
                        new Thread(batchsavetemplate).start();
                    }
                }else
                if(msg.what ==RESULT_YES){
                    new Thread(getRemindPlay).start();
                }
            }
        }
    };


}
