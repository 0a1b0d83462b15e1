/*
 * Shows a list of bills for one query type and lets the user pay for, view or cancel each one.
 * getBillList fetches the JSON on a worker thread and posts it to result_handler, which parses it
 * into mAppList on the main thread and redraws the list. A one-second timer redraws every row so
 * running durations keep ticking. Row buttons open PayDetailActivity or a DeleteDialog. The
 * dialog's OK comes back through EventBus to onEvent, which runs CancelBill, and its success
 * reloads the list through cancel_handler.
 */
package com.bigdata.medical.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Bill;
import com.bigdata.medical.runnable.CancelBill;
import com.bigdata.medical.ui.BillDetailActivity;
import com.bigdata.medical.ui.PayDetailActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBillFragment extends Fragment {

    /**
     * Passed to HttpRequestClinicRelative.getBillList on each fetch; it must be set before the
     * first fetch, either by a subclass before calling super.onCreateView or through setQueryType.
     */
    protected int QueryType;
    ListView mAppointListView;
    /**
     * Replaced by a new list on each successful fetch rather than changed in place, so positions
     * stored on buttons index into whichever list is current at click time.
     */
    private List<Bill> mAppList = new ArrayList<>();
    AppointListAdapter mAppointAdapter = new AppointListAdapter();
    /**
     * Used for both PayDetailActivity launches; onActivityResult reloads only for this code.
     */
    final public int REQUEST_CODE_PAY = 1;

    /**
     * Runs off the main thread, so it touches no views and only posts to result_handler: what -1
     * carries the "Result" text on success, and what 0 marks failure.
     */
    Runnable getBillList = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {

            String res = HttpRequestClinicRelative.getBillList(QueryType);

            try {
                JSONObject rs = new JSONObject(res);
                // The "Code" value must equal the string "200"; a missing key makes getString
                // throw, which lands in the catch below.
                if (rs.getString("Code").contentEquals("200")) {
                    result_handler.sendMessage(result_handler.obtainMessage(
                            (int) -1, rs.getString("Result")));
                } else {
                    result_handler.sendMessage(result_handler.obtainMessage(
                            (int) 0, rs.getString("Result")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure also posts what 0, so the handler shows the same failure toast;
                // it ignores the message text.
                result_handler.sendMessage(result_handler.obtainMessage(
                        (int) 0, "获取数据出错"));
            }
        }
    };

    /**
     * Built on the thread that creates the fragment, so handleMessage runs there and may update
     * the adapter.
     */
    Handler result_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -1) {
                // 预约信息
                mAppList = new Gson().fromJson(msg.obj.toString(),
                        new TypeToken<List<Bill>>() {
                        }.getType());
                // The adapter reads mAppList on every call, so reassigning it and then notifying
                // is enough for the list to show the new data.
                mAppointAdapter.notifyDataSetChanged();
            } else {
                // The reply can arrive after the fragment has left its activity; without this
                // check the toast would have no context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),
                            "获取数据失败", 1000)
                            .show();
                }
            }
        }
    };
    /**
     * Receives the outcome of CancelBill: on success (what -1) the whole list is fetched again
     * instead of the row being removed locally.
     */
    Handler cancel_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -1) {
                // 刷新预约信息
                new Thread(getBillList).start();
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        "提交失败失败", 1000)
                        .show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view can be rebuilt while this instance lives, and unregistering happens only in
        // onDestroy, so this check keeps one registration across view rebuilds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View v = inflater.inflate(R.layout.fragment_appoint, container, false);
        mAppointListView = (ListView) v.findViewById(R.id.myappoint_list_view);

        mAppointListView.setAdapter(mAppointAdapter);

        // Starts the one-second redraw loop; onDestroyView removes it.
        timerHandler.post(timerRunnable);

        return v;
    }

    /**
     * Each call starts its own thread; overlapping calls each post a result, and the last to
     * arrive replaces the list.
     */
    public void RefreshList() {
        new Thread(getBillList).start();
    }

    public void setQueryType(int query)
    {
        QueryType=query ;
    }

    /**
     * Takes the absolute gap between now and start_time and splits it into units; for 3,723,000
     * ms: day 0, hour 1, min 62-60 = 2, s 3723-3600-120 = 3.
     */
    private void setTime(Bill iInfo, TextView tv, int tag) {
        long outputTime = Math.abs(new Date().getTime()
                - Utils.getDateByString(iInfo.start_time).getTime());

        long day = outputTime / (1000 * 60 * 60 * 24);
        long hour = (outputTime / (1000 * 60 * 60) - day * 24);
        long min = ((outputTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (outputTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60
                - min * 60);

        tv.setText("已用时:" + hour + "时" + min + "分" + s + "秒");
    }

    /**
     * Treats time as minutes: 125.7 gives hour 2 and min (int)5.7 = 5.
     */
    private String getTime(double time) {

        int hour = (int) (time / 60);
        int min = (int) (time % 60);
        return "共用时:" + hour + "时" + min + "分";
    }

    /**
     * Holds one row's views, found once and stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public TextView name, reserve_type, reserve_status, reserve_duration,
                reserve_time, patient_name, btn_cancel,btn_detail, btn_pay;
        public LinearLayout linear_cancel;
        public LinearLayout linear_pay, linear_bill_item,linear_detail;
    }

    class AppointListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Views and listeners are set up only when a row view is first inflated; everything
            // that depends on the position is set after this block on every call, including
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_myappoint_list, null);

                ViewHolder h = new ViewHolder();

                h.name = (TextView) convertView.findViewById(R.id.clinic_name);

                h.reserve_time = (TextView) convertView
                        .findViewById(R.id.reserve_time);

                h.reserve_type = (TextView) convertView
                        .findViewById(R.id.reserve_type);

                h.reserve_duration = (TextView) convertView
                        .findViewById(R.id.reserve_duration);

                h.patient_name = (TextView) convertView
                        .findViewById(R.id.patient_name);

                h.reserve_status = (TextView) convertView
                        .findViewById(R.id.reserve_status);

                h.btn_cancel = (TextView) convertView
                        .findViewById(R.id.btn_cancel);

                h.btn_pay = (TextView) convertView.findViewById(R.id.btn_pay);

                h.linear_cancel = (LinearLayout) convertView
                        .findViewById(R.id.linear_cancel);
                h.linear_pay = (LinearLayout) convertView
                        .findViewById(R.id.linear_pay);

                h.linear_bill_item = (LinearLayout) convertView
                        .findViewById(R.id.linear_bill_item);

                h.btn_detail=(TextView)convertView.findViewById(R.id.btn_detail);

                h.linear_detail=(LinearLayout)convertView.findViewById(R.id.linear_detail);
                convertView.setTag(h);

                // Reads the Bill from the clicked view's tag, which is reset on each bind, so a
                // recycled row opens the bill it currently shows.
                h.linear_bill_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent it = new Intent(getActivity(),
                                BillDetailActivity.class);
                        it.putExtra("bill", (Bill) v.getTag());
                        it.putExtra("isbill",1);
                        startActivity(it);
                    }
                });

                // One shared listener for all three buttons; it tells them apart by view id and
                // finds the bill by the position tag set below.
                h.btn_pay.setOnClickListener(btnClick);
                h.btn_cancel.setOnClickListener(btnClick);
                h.btn_detail.setOnClickListener(btnClick);
            }

            ViewHolder h = (ViewHolder) convertView.getTag();
            h.btn_pay.setTag(position);
            h.btn_cancel.setTag(position);
            h.btn_detail.setTag(position);

            Bill iInfo = (Bill) mAppList.get(position);
            h.linear_bill_item.setTag(iInfo);
            h.name.setText(iInfo.clinic_name);
            h.patient_name.setText(iInfo.patient_name);
            h.reserve_type.setText(iInfo.type);
            // Drops the text from the last ':' on, so "10:30:00" shows as "10:30"; bill_time must
            // contain a ':'.
            h.reserve_time.setText(iInfo.bill_time.substring(0,
                    iInfo.bill_time.lastIndexOf(':')));

            // A recycled row may still show the previous row's buttons and texts, so all of them
            // are cleared before the status decides what to show; a status outside 0 to 4 leaves
            // them cleared.
            h.linear_cancel.setVisibility(View.GONE);// 取消按钮状态
            h.linear_pay.setVisibility(View.GONE);
            h.linear_detail.setVisibility(View.GONE);


            h.reserve_duration.setText("");
            h.reserve_status.setText("");
            // 0 offers cancel, 1 shows a live timer, 2 shows total time, 3 offers payment, and 4
            // offers the paid detail.
            switch ((int) iInfo.reserve_status) {
                case 0:
                    h.reserve_status.setText("等待计时");
                    h.linear_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Recomputed on each timer tick, since the timer redraws every row once a
                    // second.
                    setTime(iInfo, h.reserve_duration, position);
                    h.reserve_status.setText("手术中");
                    break;
                case 2:
                    h.reserve_status.setText("手术结束");
                    h.reserve_duration.setText(getTime(iInfo.use_time));
                    break;
                case 3:
                    h.reserve_duration.setText(getTime(iInfo.use_time));
                    h.linear_pay.setVisibility(View.VISIBLE);
                    h.reserve_status.setText("待付款:￥" + iInfo.total_money);
                    break;
                case 4:
                    h.reserve_duration.setText(getTime(iInfo.use_time));
                    h.reserve_status.setText("已完成  共付款:￥" + iInfo.total_money);
                    h.linear_detail.setVisibility(View.VISIBLE);
                    break;
            }

            return convertView;
        }
    }

    /**
     * Created on the main thread, so its posts run there and may redraw the list.
     */
    final Handler timerHandler = new Handler();
    // 监控时间线程
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Redraws all rows and then schedules itself again, making an endless one-second loop
            // until onDestroyView removes it.
            mAppointAdapter.notifyDataSetChanged();
            timerHandler.postDelayed(this, 1000);
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_pay) {

                int position = (Integer) v.getTag();
                Bill iInfo = (Bill) mAppList.get(position);

                Intent it = new Intent();
                // paid 0 marks an unpaid bill; the detail button sends paid 1 to the same
                // activity.
                it.putExtra("paid", 0);
                it.putExtra("bill_id", iInfo.KeyId);
                it.setClass(getActivity(),
                        PayDetailActivity.class);
                startActivityForResult(it, REQUEST_CODE_PAY);

            } else if (v.getId() == R.id.btn_cancel) {

                int position = (Integer) v.getTag();
                Bill iInfo = (Bill) mAppList.get(position);
                // The Bill is handed to the dialog as its payload and comes back as
                // DialogOkPressEvent.obj, which onEvent matches against mAppList.
                DeleteDialog dialog = new DeleteDialog(getActivity(), "删除订单",
                        "确定删除订单？", 0, iInfo);
                dialog.show();
            } else {

                int position = (Integer) v.getTag();
                Bill iInfo = (Bill) mAppList.get(position);
                Intent it = new Intent();
                it.putExtra("bill_id", iInfo.KeyId);
                it.putExtra("paid",1);
                it.setClass(getActivity(),
                        PayDetailActivity.class);
                startActivityForResult(it, REQUEST_CODE_PAY);
            }
        }
    };

    /**
     * Any DialogOkPressEvent arrives here, in both pages. Only events carrying a Bill of this
     * page's list trigger a cancel request on a new thread.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {
        if (event.obj instanceof Bill && mAppList.contains(event.obj)) {
            Bill iInfo = (Bill) event.obj;
            CancelBill cb = new CancelBill(iInfo.KeyId,cancel_handler);
            new Thread(cb).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops the redraw loop so it does not keep notifying an adapter whose list view is gone.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreateView; it is done here rather than in
        // onDestroyView because the registration is kept across view rebuilds.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the pay screen returns a "return" extra equal to "true"; a cancelled
        // result without data is ignored.
        if (requestCode == REQUEST_CODE_PAY && data!=null && data.getStringExtra("return").contentEquals("true")) {
            new Thread(getBillList).start();
        }
    }
}
