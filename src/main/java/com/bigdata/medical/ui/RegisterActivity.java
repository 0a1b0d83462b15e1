/*
 * Collects a phone number, username, password and SMS code, requests the code from the server and
 * registers the user. Network calls run as Runnables on plain threads and report back through
 * Handlers, which show toasts or the success dialog on the UI thread. Submitting validates the
 * fields and then re-enables the push agent; the register request is started only from the push
 * registration callback, after the new device token has been saved. A successful registration
 * stores the returned user and login flag and finishes with a "return" extra of "true", and back
 * finishes with "false".
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;
import com.umeng.message.IUmengRegisterCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	Button registerbtn;
	EditText phone;
	EditText pass;
	EditText repass;
	EditText username;
	EditText email;
	Button btn_getcode;
	EditText edit_code;
	/**
	 * checkEdit blocks submission while this is true; checkPhone clears it.
	 */
	boolean duplicated = false;
	
	/**
	 * Any text carried in msg.obj is shown as a toast; what is not read, so success (1) and
	 * failure (2) messages look the same.
	 */
	Handler getcodehandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.obj!=null){
				Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};
	Runnable getcode = new Runnable() {

		@Override
		public void run() {
			try
			{
				// Runs on a worker thread. A non-200 code or an empty reply sends no message, so
				// no toast appears; only a JSON error produces the failure text.
				String res=HttpRequest.GetCode(phone.getText().toString());
				if(res!=null && !res.isEmpty()){
					JSONObject rs=new JSONObject(res);
					if(rs.getString("Code").contentEquals("200")){
						getcodehandler.sendMessage(getcodehandler.obtainMessage(1, rs.getString("Result")));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getcodehandler.sendMessage(getcodehandler.obtainMessage(2, "短信获取失败"));

			}
		
		}
	};
	/**
	 * what == -1 means the number is free and resets the field's background; any other value marks
	 * it as already registered.
	 */
	@SuppressLint("ResourceAsColor")
	Handler check_handler = new Handler() {
		public void handleMessage(final Message msg) {
			if(msg.what==-1)
			{
					phone.setBackgroundResource(R.drawable.edittext_normal);
			}else
			{
				Toast.makeText(RegisterActivity.this, "该号码已被注册", Toast.LENGTH_SHORT).show();
				phone.setBackgroundResource(R.drawable.edittext_error);
			}
		}
	};
	/**
	 * what == -1 is success, and its dialog's OK button hands "return"="true" back to the caller.
	 * Otherwise the server's text in obj is toasted, or a generic failure text when obj is null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if(msg.what==-1)
			{
				new AlertDialog.Builder(RegisterActivity.this).setTitle("注册").setMessage("注册成功")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
					                    @Override
										public void onClick(DialogInterface arg0, int arg1) {
					                    	Intent intent = new Intent();  
					                        intent.putExtra("return", "true");  
					                        setResult(Activity.RESULT_OK,intent);  
					                        finish(); 
										}}).show();	
			}else if(msg.obj!=null){
				Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(RegisterActivity.this, "注册失败请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Makes no network call: it marks the phone as not registered and reports what == -1 to
	 * check_handler.
	 */
	Runnable checkPhone = new Runnable() {
		
		@Override
		public void run() {
			duplicated = false;
			check_handler.sendMessage(handler.obtainMessage(-1));
		}
	};
	
	Runnable register = new Runnable() {
		
		@Override
		public void run() {
			try
			{
				// The same password text fills two arguments, and the device token is read from
				// UserInfoCache.
				String res=HttpRequest.register(username.getText().toString(),"",phone.getText().toString(),pass.getText().toString(),pass.getText().toString(),UserInfoCache.getInstance().getDevice_token(),edit_code.getText().toString());
				if(res!=null && !res.isEmpty()){
					JSONObject rs=new JSONObject(res);
					if(rs.getString("Code").contentEquals("200")){
						String result=rs.getString("Result");
						// Each "name" in the result JSON text becomes "username" before Gson maps
						// it onto User; for example, a key "name" turns into "username".
						result=result.replace("name","username");
						Gson gson = new Gson();
						User user = gson.fromJson(result, User.class);
						// Login state is saved only for a non-null user; a null user sends no
						// message, so neither the dialog nor a toast appears.
						if (user!=null) {
							SharePreferencesOperator.GetInstance().updateUserInfo(RegisterActivity.this, user);
							SharePreferencesOperator.GetInstance().updateLoginFlag(RegisterActivity.this,true);
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}else{
						handler.sendMessage(handler.obtainMessage(0, rs.getString("Result")));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(0));
				}
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(0));
				e.printStackTrace();
			}
		
		}
	};

	View.OnClickListener submitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkEdit()) {
				// Validation failures stop before this point; the register thread starts only in
				// msgRegisterCallback.onRegistered, so the request waits for the push agent's
				// registration.
				App.mPushAgent.disable();
				App.mPushAgent.enable(msgRegisterCallback);
			}

		}

	};

	public IUmengRegisterCallback msgRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			try {
				// The new device token is saved before the register thread starts.
				SharePreferencesOperator.GetInstance().updateDevciceToken(RegisterActivity.this,registrationId);
				new Thread(register).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		registerbtn = (Button) this.findViewById(R.id.register_submit);
		registerbtn.setOnClickListener(submitClick);
		phone = (EditText) this.findViewById(R.id.edit_phone);
		pass = (EditText) this.findViewById(R.id.edit_pass);
		username = (EditText) this.findViewById(R.id.edit_user);
		btn_getcode=(Button)this.findViewById(R.id.btn_getcode);
		edit_code = (EditText)this.findViewById(R.id.edit_code);
		pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Warns when focus leaves with fewer than 6 trimmed characters, for example "abc
				// " counts as 3; this only shows a toast.
				if(!hasFocus){
					if(pass.getText().toString().trim().length()<6)
					{
						Toast.makeText(RegisterActivity.this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires exactly 11 characters in the untrimmed phone field and a non-empty
				// username before a code is requested.
				if(phone.getText().toString().length()!=11){
					Toast.makeText(RegisterActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
				}else if(username.getText().toString().length()<=0){
					Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(getcode).start();
					// 60000 ms with 1000 ms ticks keeps the button disabled and counting down
					// until onFinish re-enables it.
					mc = new MyCount(60000, 1000); 
					mc.start();
				}
			}
		});
	}
	/**
	 * Checks run in this order and stop at the first failure with its own toast: empty phone,
	 * length other than 11, empty username, duplicated flag, empty password, empty code.
	 */
	private boolean checkEdit() {
		// 手机号
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(phone.getText().toString().length()!=11){
			Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 用户名
		if (username.getText().toString().trim().equals("")) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (duplicated) {
			Toast.makeText(this, "该号码已被注册",Toast.LENGTH_SHORT).show();
			return false;
		}
		if (pass.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(edit_code.getText().toString().trim().equals("")){
			Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Only the first back press, not an auto-repeat, returns "return"="false" with RESULT_OK and
	 * finishes; returning false lets the system handle the key as well.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)  
        {  
        	Intent intent = new Intent();  
            intent.putExtra("return", "false");  
            setResult(Activity.RESULT_OK,intent);  
             finish(); 
        }  
        return false;  
    }
	   /**
	    * Drives the get-code button's cooldown: onTick keeps it disabled and grey with the seconds
	    * left, and onFinish restores its background, label, white text and enabled state.
	    */
	   class MyCount extends CountDownTimer{ 
		    public MyCount(long millisInFuture, long countDownInterval) { 
		        super(millisInFuture, countDownInterval); 
		    } 
		    @Override 
		    public void onFinish() { 
		    	btn_getcode.setBackgroundResource(R.drawable.btn_code_bg);
		        btn_getcode.setText("获取验证码"); 
		        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
				   if(csl != null)  
				   { 
					   btn_getcode.setTextColor(csl);  
				   }  
			   
		        btn_getcode.setEnabled(true); 
		    } 
		    @Override 
		    public void onTick(long millisUntilFinished){ 
		    	btn_getcode.setBackgroundResource(R.drawable.register_btn_bg_disable);
		    	ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.gray);
				   if(csl != null)  
				   { 
					   btn_getcode.setTextColor(csl);  
				   } 
		        btn_getcode.setEnabled(false); 
		        // millisUntilFinished / 1000 truncates, so 59400 ms shows 59.
		        btn_getcode.setText("请等待60秒(" + millisUntilFinished / 1000 +")");
		    } 
		} 
	   /**
	    * Set each time a verification code is requested.
	    */
	   private MyCount mc;
}
