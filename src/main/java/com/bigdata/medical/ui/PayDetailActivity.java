/*
 * Shows the charge breakdown of one bill and lets the user start a payment. onInitData runs
 * QueryBillDetail on a new thread with handler, and when handler gets what -1 it stores the bill
 * and putData fills the labels and the extras list. Pay opens a dialog whose pay row calls
 * PayUtils.Pay with the bill key, total and a description. pay_handler closes the screen with
 * RESULT_OK and "return" "true" on what -1. A confirmed dialog carrying a Clinic returns its id
 * and name with result code 2.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.BillDetail;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.Extra;
import com.bigdata.medical.runnable.QueryBillDetail;
import com.bigdata.medical.utils.PayUtils;
import com.bigdata.medical.widget.DefaultDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayDetailActivity extends BaseActivity {
	TextView text_sum_time;
    TextView text_sum_money;
    TextView text_seat_money;
    TextView text_assist_money;
    TextView text_material_money;
    TextView btn_pay;
    TextView btn_paid;
    ListView mlistExtraView;
    ExtraListAdapter mExtraAdapter;
    List<Extra> mExtraList = new ArrayList<Extra>();
    private View dialogView;
    BillDetail bill_detail;
    /**
     * From the "paid" extra. Any value above 0 hides the pay button and shows the paid marker.
     */
    int paid;
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				bill_detail = (BillDetail) msg.obj;
				putData();
			}
		}
	};
	Handler pay_handler = new Handler() {
		@Override
		public void	 handleMessage(Message msg) {
			if (msg.what == -1) {
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				setResult(RESULT_OK, intent);
				finish();
			}
			// The toast is shown for every message, success included, and needs a non-null
			// msg.obj.
			Toast.makeText(mContext,msg.obj.toString(),1000).show();
		}
	};
	
	@Override
	protected void onInitView(Bundle arg0) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_pay_detail);

		mTitleBar.setTitleText("收费明细");
		mTitleBar.setLeftBack();
		text_sum_time = (TextView) findViewById(R.id.text_sum_time);
		text_sum_money = (TextView) findViewById(R.id.text_sum_money);
		text_seat_money = (TextView) findViewById(R.id.text_seat_money);
		text_assist_money = (TextView) findViewById(R.id.text_assist_money);
		text_material_money = (TextView) findViewById(R.id.text_material_money);
		btn_pay = (TextView) findViewById(R.id.btn_pay);
		btn_paid = (TextView) findViewById(R.id.btn_paid);
		mlistExtraView = (ListView) findViewById(R.id.list_extra);
		mExtraAdapter = new ExtraListAdapter();
		mlistExtraView.setAdapter(mExtraAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		// A missing "bill_id" extra queries id 0.
		long id = getIntent().getLongExtra("bill_id", 0);
		paid = getIntent().getIntExtra("paid", 0);
		if(paid > 0){
			btn_pay.setVisibility(View.GONE);
			btn_paid.setVisibility(View.VISIBLE);
		}
		QueryBillDetail getBillDetail = new QueryBillDetail(handler, id);
		// bill_detail stays null until the query answers, which is why the pay click returns early
		// while it is null.
		new Thread(getBillDetail).start();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void putData(){
		// Values are appended to the label's existing text. used_time is divided by 60 and shown
		// with two decimals, so 90 gives "1.50" hours.
		text_sum_time.setText(text_sum_time.getText() + new DecimalFormat("#0.00").format(bill_detail.used_time / 60.0) + "小时");
		text_sum_money.setText(text_sum_money.getText() + String.valueOf(bill_detail.total_money) + "元");
		text_seat_money.setText(bill_detail.seat_money + "元");
		text_assist_money.setText(bill_detail.assist_money + "元");
		text_material_money.setText(bill_detail.material_money + "元");
		// The field is replaced, and the adapter reads the field on every call, so getCount and
		// getView see the bill's extras.
		mExtraList = bill_detail.extras;
		mExtraAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onSetEvent() {
		btn_pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bill_detail == null) {
					return;
				}
				// The dialog view is inflated fresh on each click, and the pay row's listener is
				// attached to that new view after the dialog is shown.
				dialogView = getLayoutInflater().inflate(R.layout.dialog_pay, null);
				LinearLayout linear_pay = (LinearLayout) dialogView
						.findViewById(R.id.linear_pay);
				
				new AlertDialog.Builder(mContext).setTitle("选择支付方式")
						.setView(dialogView).show();
				linear_pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PayUtils pay_core = new PayUtils(mContext);
						// The description joins the patient name, the reserve type and "费用" with
						// no separators.
						pay_core.Pay(String.valueOf(bill_detail.KeyId), bill_detail.total_money, bill_detail.patient_name + bill_detail.reserve_type + "费用");
					}
				});
			}
		});
	}
	
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Clinic) {
			Clinic item = (Clinic) event.obj;
			Intent intent = new Intent();
			intent.putExtra("clinic_id", (int) item.clinic_id);
			intent.putExtra("clinic_name", item.clinic_name);
			intent.putExtra("return", "true");
			// Result code 2 with clinic_id, clinic_name and "return" "true" lets the caller tell a
			// clinic choice apart from RESULT_OK.
			setResult(2, intent);
			finish();
		}
	}
	
	/**
	 * Rows come only from getView. getItem returns null and getItemId returns 0 for every
	 * position.
	 */
	class ExtraListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mExtraList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated once and its ViewHolder kept as the tag. Reused views skip
			// the inflate and findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(PayDetailActivity.this).inflate(
						R.layout.item_extra_list, null);
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.text_name);
				h.money = (TextView) convertView
						.findViewById(R.id.text_money);
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			Extra iInfo = mExtraList.get(position);
			h.name.setText(iInfo.mat_name);
			h.money.setText(iInfo.actual_money + "元");
			return convertView;
		}
	}

	class ViewHolder {
		public TextView name;
		public TextView money;
	}
	
}
