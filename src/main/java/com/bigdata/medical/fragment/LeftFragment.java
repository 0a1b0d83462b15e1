/*
 * Left navigation menu fragment. Six menu items share one listener that checks the stored login
 * flag on each click. A logged-out user is sent to LoginActivity; otherwise the screen tied to the
 * clicked view's id starts. The update item instead runs a manual Umeng update check at once and
 * reports the outcome through a dialog or a toast.
 */
package com.bigdata.medical.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.ui.AboutActivity;
import com.bigdata.medical.ui.FeedbackActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.MaterialListActivity;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.ui.PrivateActivity;
import com.bigdata.medical.ui.RepairDoctorListActivity;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 左侧导航栏 Fragment
 */
public class LeftFragment extends Fragment {
    /**
     * Menu views found in onCreateView; update_textview gets its own listener rather than
     * menuClick.
     */
    TextView material_menu;
    TextView repairdoctor_menu;
    TextView about_us;
    TextView msg_menu;
    TextView secret;
    TextView feedback;
    TextView update_textview;

    /**
     * Created once per fragment and shared by all six menu views; it starts an activity on every
     * click.
     */
    View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // When the user is logged out, the clicked item is ignored and login opens instead.
            if (!SharePreferencesOperator.GetInstance().getLoginFlag(getActivity())) {
                intent = new Intent(getActivity(), LoginActivity.class);
            } else {
                // Each of the six views registered with this listener has a case below.
                switch (v.getId()) {
                    case R.id.material_menu:
                        intent.setClass(getActivity(), MaterialListActivity.class);
                        break;
                    case R.id.repairdoctor_menu:
                        intent.setClass(getActivity(), RepairDoctorListActivity.class);
                        break;
                    case R.id.msg_menu:
                        intent.setClass(getActivity(), MessageActivity.class);
                        break;
                    case R.id.about_us:
                        intent.setClass(getActivity(), AboutActivity.class);
                        break;
                    case R.id.secret:
                        intent.setClass(getActivity(), PrivateActivity.class);
                        break;
                    case R.id.feedback:
                        // Feedback replaces the intent and passes the id of the FeedbackAgent
                        // default conversation as the conversation_id extra.
                        intent = new Intent();
                        intent.setClass(getActivity(), FeedbackActivity.class);
                        String id = new FeedbackAgent(getActivity()).getDefaultConversation().getId();
                        intent.putExtra("conversation_id", id);
                        break;
                }
            }
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root attributes get no parent layout
        // params at inflate time.
        View view = inflater.inflate(R.layout.left, null);

        material_menu = (TextView) view.findViewById(R.id.material_menu);
        repairdoctor_menu = (TextView) view.findViewById(R.id.repairdoctor_menu);
        about_us = (TextView) view.findViewById(R.id.about_us);
        msg_menu = (TextView) view.findViewById(R.id.msg_menu);
        secret = (TextView) view.findViewById(R.id.secret);
        update_textview = (TextView) view.findViewById(R.id.update_textview);
        feedback = (TextView) view.findViewById(R.id.feedback);

        material_menu.setOnClickListener(menuClick);
        repairdoctor_menu.setOnClickListener(menuClick);
        about_us.setOnClickListener(menuClick);
        msg_menu.setOnClickListener(menuClick);
        secret.setOnClickListener(menuClick);
        feedback.setOnClickListener(menuClick);
        // The update item is not behind the login check.
        update_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows the check on any network and turns off the automatic popup, so the
                // listener below decides what to show.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Status 0 shows Umeng's update dialog; 1, 2 and 3 show toasts saying the
                        // app is current, that there is no wifi, or that the check timed out. Any
                        // other status does nothing.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(getActivity(), "目前是最新版本", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 2: // none wifi
                                Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 3: // time out
                                Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                // Starts the check now; the result arrives in the listener registered above.
                UmengUpdateAgent.forceUpdate(getActivity());
            }
        });

        return view;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
