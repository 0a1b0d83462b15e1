/*
 * Shows three tabs of messages for the logged-in user: friend requests, patient transfers and
 * system notices. Each tab is loaded by a Runnable on a new thread that calls HttpRequest with the
 * user id, parses the JSON reply with Gson into the matching list field, and then posts to a
 * Handler that attaches the tab's adapter to its ListView on the UI thread. Approving or rejecting
 * a friend request runs msgResult. An approval then chains getDoctorById, which builds an
 * Introducer from the fetched doctor, and result_handler finally starts SyncUtils in the
 * background. The list fields are shared: worker threads replace them, and handlers read them.
 */
package com.bigdata.medical.ui;

import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.FriendMsgAdapter;
import com.bigdata.medical.adapter.SystemMsgAdapter;
import com.bigdata.medical.adapter.TransferMsgAdapter;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.FriendMsg;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.SystemMsg;
import com.bigdata.medical.db.TransferMsg;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends TabActivity {
	/**
	 * Each constant is the tab's tag and its visible label, and also a value the "flag" intent
	 * extra may carry.
	 */
	public static final String TAB_transfer = "患者";
	public static final String TAB_system = "系统消息";
	public static final String TAB_friend = "好友";
	
	private TabHost tabHost;
	public List<TransferMsg> msg_transfer_list=new ArrayList();
	public List<SystemMsg> msg_system_list=new ArrayList();
	public List<FriendMsg> msg_friend_list=new ArrayList();
	
	ListView listview_friend;
	ListView listview_transfer;
	ListView listview_system;
	SystemMsgAdapter systemAdapter;
	TransferMsgAdapter transferAdapter;
	FriendMsgAdapter friendAdapter;
	
	public int QueryStatus;
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, the
	 * UI thread, and the fetch threads post here. Only what -1 (a non-empty list was parsed) is
	 * acted on, and 0 is ignored.
	 */
	Handler friend_handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case -1:
				//更新医生表中本人发出的好友请求的状态
				for(int i=0;i<msg_friend_list.size();i++){
					FriendMsg obj=(FriendMsg)msg_friend_list.get(i);
					// Only entries whose doctor_id is this user and whose status is above zero are
					// written back (msgResult sets 1 on approval and 2 on rejection). is_open gets
					// that status, matched on doctor_id equal to the receiver and user_id equal to
					// this user.
					if (String.valueOf(obj.doctor_id).contentEquals(UserInfoCache.getInstance().getUser().getId()) && obj.getNotification_status()>0) {
						ContentValues cv = new ContentValues();
						cv.put("is_open", obj.getNotification_status());
						DD.update(Doctor.class, cv, "doctor_id=? AND user_id=? ", new String[]{obj.receiver_id+"",obj.doctor_id+""});
					}
				}
				// Setting the adapter again makes the ListView rebuild its rows from the adapter.
				listview_friend.setAdapter(friendAdapter);//show the data
				break;
			}
		}
	};
	
	  /**
	   * Network call, so it must stay off the UI thread. An exception is logged and shown as a
	   * toast, and no message is sent.
	   */
	  Runnable getSysMsg=new Runnable(){
		  @Override
		  public void run(){
				try {
					  String rs=HttpRequest.getSysMsg(UserInfoCache.getInstance().getUser().getId());
					  JSONObject res=new JSONObject(rs);
					  // A reply counts as data only when total is not "0" and rows is not "[]".
					  // Anything else sends what 0, which sys_handler ignores, so the list keeps
					  // what it showed.
					  if (!res.getString("total").contentEquals("0") && !res.get("rows").equals("[]")) {
						  // The field is replaced by a new list rather than filled, on this worker
						  // thread, before the handler runs.
						  msg_system_list=(List<SystemMsg>)new Gson().fromJson(res.getString("rows"), new TypeToken<List<SystemMsg>>(){}.getType());
						  sys_handler.sendMessage(sys_handler.obtainMessage(-1));
					  }  else {
						  sys_handler.sendMessage(sys_handler.obtainMessage(0));
					  }
				} catch (Exception e) {
					Log.e("错误", String.valueOf(e.getMessage()), e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MessageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
		  }
	  };
	  
	  Handler sys_handler=new Handler(){
		  public void handleMessage(Message msg){
			 switch(msg.what){
			  case -1:
				  listview_system.setAdapter(systemAdapter);
				   break;
			 }
		  }
	  };
		  
	  Runnable getTransferMsg=new Runnable(){
		  @Override
		  public void run(){
				try {
					  String rs=HttpRequest.getTransferMsg(UserInfoCache.getInstance().getUser().getId());  
					  JSONObject res=new JSONObject(rs);
					  // Transfer and friend replies use Code and Result instead of total and rows,
					  // and only Code "200" with a Result other than "[]" is treated as data.
					  if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
						  msg_transfer_list=(List<TransferMsg>)new Gson().fromJson(res.getString("Result"), new TypeToken<List<TransferMsg>>(){}.getType());
						  trans_handler.sendMessage(trans_handler.obtainMessage(-1));
					  }  else {
						  trans_handler.sendMessage(trans_handler.obtainMessage(0));
					  }
				} catch (Exception e) {
					// Unlike getSysMsg, a failure here is only logged, and the user sees no toast.
					Log.e("错误", String.valueOf(e.getMessage()));
				}
		  }
	  };
	  
	  Handler trans_handler=new Handler(){
		  public void handleMessage(Message msg){
			 switch(msg.what){
			  case -1:
				  listview_transfer.setAdapter(transferAdapter);
				   break;
			 }
		  }
	  };
	  
	Runnable getFriendMsg=new Runnable(){
		  @Override
		  public void run(){
				try {
					  String rs=HttpRequest.getFriendMsg(UserInfoCache.getInstance().getUser().getId());
					  // Result may arrive as an array wrapped in a string, e.g. "Result":"[...]",
					  // and dropping the outer quotes gives "Result":[...]. The replace acts on
					  // every such pair in the reply, not only Result's.
					  if (rs.contains("\"[")) {//去掉数组外层的引号
						  rs=rs.replace("\"[", "[").replace("]\"", "]");
					  }
					  JSONObject res=new JSONObject(rs);
					  if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
						  msg_friend_list=(List<FriendMsg>)new Gson().fromJson(res.getString("Result"), new TypeToken<List<FriendMsg>>(){}.getType());
						  friend_handler.sendMessage(friend_handler.obtainMessage(-1));
					  }  else {
						  friend_handler.sendMessage(friend_handler.obtainMessage(0));
					  }
				} catch (Exception e) {
					Log.e("错误", String.valueOf(e.getMessage()));
				}
		  }
	  };
	  
	 /**
	  * Receives the outcomes of msgResult and getDoctorById. what -1 means the server accepted an
	  * approval, 1 means the introducer was saved, and 0 carries a text in msg.obj to show.
	  */
	 Handler result_handler=new Handler(){
		 @Override
	      public void handleMessage(Message msg) {
			 if(msg.what==-1){
				 FriendMsg obj=(FriendMsg)msg.obj;
				 // Redraws the friend rows so they can reflect the status msgResult set.
				 friendAdapter.notifyDataSetChanged();//刷新界面
				 //获取医生去写入介绍人
				 getDoctorById get_doctor=new getDoctorById(obj.doctor_id);
				 Thread thread=new Thread(get_doctor);
				 thread.start();
			 } else if(msg.what==1){
				 //后台同步
				 SyncUtils sync=new SyncUtils(completed_handler,MessageActivity.this);
				 // SyncUtils reports back through completed_handler, which shows its own toast on
				 // what 1.
				 sync.SyncRunPostBackground();
				 Toast.makeText(MessageActivity.this, "好友通过成功", Toast.LENGTH_SHORT).show();
		     } else if(msg.what==0){
		    	 Toast.makeText(MessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		     }
		  }
     };
     
   Handler completed_handler=new Handler(){
	   @Override
       public void handleMessage(Message msg) {
		  if(msg.what==1){
			 Toast.makeText(MessageActivity.this, "好友通过成功", Toast.LENGTH_SHORT).show();
		 }
	   }   
   };
     
   /**
    * Sends the approve or reject call for one request. On Code 200 it sets the status on the
    * passed object (1 approved, 2 rejected) before posting. An approval continues to getDoctorById
    * via what -1, while a rejection only shows the server's Result text. Any other code also shows
    * Result, and an exception posts nothing.
    */
   class msgResult implements Runnable{
	   FriendMsg msg;
	   boolean isApprove;//是否同意
	   public msgResult(FriendMsg msg,boolean isApprove){
		  this.msg=msg;
		  this.isApprove=isApprove;
	   }
	   
	   public void run(){
			try {
				String res;
				if(isApprove){
					res = HttpRequest.approveFriendMsg(msg.doctor_id, msg.receiver_id);
				}else{
					res = HttpRequest.rejectFriendMsg(msg.doctor_id, msg.receiver_id);
				}
				
				JSONObject rs = new JSONObject(res);
				if(rs.getString("Code").contentEquals("200")){
					if(isApprove){
					   msg.setNotification_status(1L);
					   result_handler.sendMessage(result_handler.obtainMessage(-1,msg));
					}else{
					   msg.setNotification_status(2L);
					   result_handler.sendMessage(result_handler.obtainMessage(0,rs.getString("Result")));
					}
				}else{
					result_handler.sendMessage(result_handler.obtainMessage(0, rs.getString("Result")));
				}
			} catch (Exception ex) {
			}
	  }
   }
   
   /**
    * Fetches one doctor by id and uses only the first entry of the Result list, turning it into an
    * Introducer with level 0 for the current user. A save result above zero posts what 1 and
    * returns. A non-200 code, an empty list, or a save result of zero or less falls through to
    * what 0 with the Result text.
    */
   class getDoctorById implements Runnable{
	   long doctor_id;
	   public getDoctorById(long doctor_id){
		 this.doctor_id=doctor_id;
	   }
	   
	   public void run(){
		try{ 
			String res=HttpRequest.QueryDoctorByid(doctor_id);
			JSONObject rs=new JSONObject(res);
			if (rs.getString("Code").contentEquals("200")) {
				 List<Doctor> list=(List<Doctor>)new Gson().fromJson(rs.getString("Result"),new TypeToken<List<Doctor>>(){}.getType());
				 if(list!=null&&list.size()>0){
					   Doctor user=list.get(0);
					   Introducer intr=new Introducer(user.doctor_id,user.doctor_name,user.doctor_phone,0,UserInfoCache.getInstance().getUser().getId());
					  if(DD.saveSingle(intr)>0){
						  result_handler.sendMessage(result_handler.obtainMessage(1));
						  return;
					  }
				 }
			}
			result_handler.sendMessage(result_handler.obtainMessage(0,rs.getString("Result")));
		}catch(Exception ex){
			// Copied into a final local so the UI-thread Runnable below can capture it.
			final String message = ex.getMessage();
			//后台线程不能直接弹出Toast
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MessageActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	   }
   }
   
	/**
	 * Entry point for answering a friend request. The network work in msgResult runs on a new
	 * thread, so this returns at once.
	 */
	public void friend_result(FriendMsg msg,boolean isApprove){
		msgResult runmsg=new msgResult(msg,isApprove);
		Thread thread = new Thread(runmsg);
		thread.start();
	}
	   
	protected TitleBar mTitleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
		mTitleBar.setTitleText("消息");
		mTitleBar.setLeftBack();
		
	    listview_friend=(ListView) findViewById(R.id.msg_friend_list);
	    listview_transfer=(ListView) findViewById(R.id.msg_transfer_list);
	    listview_system=(ListView) findViewById(R.id.msg_system_list);
	    systemAdapter=new SystemMsgAdapter(this);
	    transferAdapter=new TransferMsgAdapter(this);
	    friendAdapter=new FriendMsgAdapter(this);
		   
	    tabHost = getTabHost();
	    TabHost.TabSpec spec = tabHost.newTabSpec(TAB_friend).setIndicator(TAB_friend).setContent(R.id.widget_friend);
	    tabHost.addTab(spec);
		spec = tabHost.newTabSpec(TAB_transfer).setIndicator(TAB_transfer).setContent(R.id.widget_transfer);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec(TAB_system).setIndicator(TAB_system).setContent(R.id.widget_system);
		tabHost.addTab(spec);
		// The listener is attached after all three tabs are added, so adding them starts no
		// fetches, and the first tab added (friend) is current.
		tabHost.setOnTabChangedListener(tabChange);

		Intent it=this.getIntent();
		if(it.getStringExtra("flag")!=null&&!it.getStringExtra("flag").equals("")){
			// Switching to another tab here fires tabChange, which loads that tab. A flag naming
			// the friend tab causes no change event.
			tabHost.setCurrentTabByTag(it.getStringExtra("flag"));//显示指定tab
		}
		
		// Friend messages are always fetched, even when the flag opened another tab.
		Thread thread = new Thread(getFriendMsg);//默认显示好友消息
		thread.start();
	}

	TabHost.OnTabChangeListener tabChange = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {//tabId tab主题名称
			 if (tabId.equals(TAB_system)) {//系统消息
				 Thread thread = new Thread(getSysMsg);
				 thread.start();
			 } else if (tabId.equals(TAB_transfer)) {//患者转诊信息
				 Thread thread = new Thread(getTransferMsg);
			     thread.start();
			 } else {
				 Thread thread = new Thread(getFriendMsg);//默认显示好友消息
				 thread.start();
			 }
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu selection unhandled by this activity.
		return false;
	}
}
