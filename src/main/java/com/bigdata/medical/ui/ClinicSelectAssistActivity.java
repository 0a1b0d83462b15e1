/*
 * Lets the user set a quantity for each clinic assistant and returns the chosen ones. onInitData
 * reads earlier choices from the "assists" extra and starts QueryClinicAssist. handler decodes the
 * fetched list, copies earlier quantities onto matching KeyId rows, and shows a money total. Plus
 * and minus buttons change a row's plan_num and recompute the total. The title button returns the
 * rows whose quantity is above zero, plus the summed quantity, with RESULT_OK.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Assist;
import com.bigdata.medical.runnable.QueryClinicAssist;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClinicSelectAssistActivity extends BaseActivity
{
	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_clinic_assist_list);
		
		mTitleBar.setTitleText("选择助手");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_complet);
		
		mAssistListView = (ListView) findViewById(R.id.assist_list_view);
		text_sum = (TextView) findViewById(R.id.text_sum);
		mAssistAdapter = new AssistListAdapter();
		mAssistListView.setAdapter(mAssistAdapter);
	}

	@Override
	protected void onInitData() {
		// Earlier selections, used only to restore quantities by KeyId once the fetched list
		// arrives.
		assist_list = (List<Assist>) getIntent().getSerializableExtra("assists");
		new Thread(new QueryClinicAssist(handler)).start();
	} 
	  
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();		
		update();
	}
	
	private void update() {
	}

	@Override
	protected void onSetEvent() {
		getTitleBar().setRightClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// asssum counts units, not money: rows with plan_num 2 and 3 give 5. Rows at 0 are
				// left out of the returned list.
				int sum =0;
				List<Assist> returnlist = new ArrayList<Assist>();
				for(Assist item : mAssistList){
					if(item.plan_num>0){
						sum +=item.plan_num;
						// These are the same objects held in mAssistList, so the copied id and
						// price also change the on-screen rows.
						item.assist_id = item.KeyId;
						item.price = item.assist_price;
						returnlist.add(item);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				intent.putExtra("asslist", (Serializable) returnlist);
				intent.putExtra("asssum", sum);
				ClinicSelectAssistActivity.this.setResult(RESULT_OK, intent);
				ClinicSelectAssistActivity.this.finish();
			}
		});
	}

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -1){		
				// Each earlier choice whose KeyId matches a fetched row copies its plan_num. The
				// total uses the earlier entry's assist_price: for example, price 50 with plan_num
				// 2 adds 100. Earlier choices with no match add nothing.
				double sum = 0;
				mAssistList =  (List<Assist>) new Gson().fromJson(msg.obj.toString(), new TypeToken<List<Assist>>() {}.getType());
				for(Assist as : assist_list){
					for(Assist at : mAssistList){
						if(as.KeyId == at.KeyId){
							at.plan_num = as.plan_num;
							sum+=as.assist_price*as.plan_num;							
						}
					}
				}
				text_sum.setText(sum +"元");
				mAssistAdapter.notifyDataSetChanged();
			} else{
				Toast.makeText(mContext, "获取数据失败", 1000).show();
			}
		}
	};
	
	
	class AssistListAdapter extends BaseAdapter
	{
		 
		
		private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener() {
			return null;
		}

		@Override
		public int getCount() 
		{
			return mAssistList.size();
		}
	
		public Object getItem(int position) 
		{
			return null;
		}
		
		public long getItemId(int position) 
		{
			return 0;
		}
	
		 
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			if(null == convertView)
			{
				convertView = LayoutInflater.from(ClinicSelectAssistActivity.this).inflate(R.layout.item_clinic_select_assist, null);				
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.text_assist_name);	
				h.price = (TextView) convertView.findViewById(R.id.text_assist_price);	
				
				 
						
				
				h.add = (Button)convertView.findViewById(R.id.btn_plus);//数量增加、减少
			    h.subtract = (Button)convertView.findViewById(R.id.btn_subtract);

			    h.cart_num = (TextView)convertView.findViewById(R.id.cart_num);
			    
				
				// One listener serves every row; it finds the row's data through the tag on
				// cart_num.
				h.add.setOnClickListener(numButtonClickListen);
				h.subtract.setOnClickListener(numButtonClickListen);
				  
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			
			Assist iInfo = mAssistList.get(position);
			
			
			h.name.setText(iInfo.getAssist_name());
			h.price.setText("￥"+iInfo.assist_price);
			h.cart_num.setText(String.valueOf(iInfo.getPlan_num()));
       
			
			// Reset on every call because rows are recycled; the button handler reads this
			// position to find the matching mAssistList entry.
			h.cart_num.setTag(position);
			
			return convertView;
		}		
	}
	View.OnClickListener numButtonClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           // Depends on the row layout: the button's parent must be a LinearLayout whose child at
           // index 1 is the count text. Reordering item_clinic_select_assist would break this
           // lookup.
           LinearLayout parentViewGroup = (LinearLayout) view.getParent();
            TextView child = (TextView) parentViewGroup.getChildAt(1);
            int s = Integer.parseInt(child.getText().toString());
            if (view.getId() == R.id.btn_plus) {
                s=s+1;
            } else {
                // Minus stops at 0, so quantities never go negative; plus has no upper limit.
                if (s > 0) {
                    s=s-1;
                }
            }
            child.setText(String.valueOf(s));
            int i = (Integer) child.getTag();
            mAssistList.get(i).setPlan_num(s);
            // The total is rebuilt over all rows on each click: prices 30 and 20 with counts 1 and
            // 2 give 70.
            double sum = 0;
            for(Assist as : mAssistList){
            	sum+=as.assist_price*as.plan_num;
            }
            text_sum.setText(sum + "元");
        }
    };
    
	class ViewHolder
	{
		public TextView name;
		public TextView price;
		public Button add;
	    public Button subtract;
	    public TextView cart_num;
	}

	TextView text_sum;
	ListView mAssistListView;
	AssistListAdapter mAssistAdapter;
	List<Assist> mAssistList = new ArrayList<Assist>();
	List<Assist> assist_list = new ArrayList<Assist>();
}
