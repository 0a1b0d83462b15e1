/*
 * Base for the app's activities. onCreate registers a broadcast receiver and then calls the
 * subclass hooks in a fixed order: onInitView, onSetEvent, onInitData. Received broadcasts go
 * through a Handler to onHandleBroadcast on the main thread. doBack runs a task's onBack on
 * BackThreadPool and then its inFront on the UI thread. Resume and pause report to Baidu and Umeng
 * analytics and update App's foreground activity context.
 */
package com.bigdata.medical;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.exception.HParseException;
import com.bigdata.medical.utils.BackThreadPool;
import com.bigdata.medical.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类。该Acitivity继承自FragmentActivity，并实现了OnClickListener和Callback
 * 接口。 该类中提供了BroadcastReceiver, Hanlder,TitleBar,广播接收。
 * 实现点击事件分发。提供了doBack方法进行后台操作的封装，doBack方法
 * 中调用onBack和inFront两个方法分别处理后台操作和后台操作完毕后的UI工作。 里面使用B_M
 * 类进行后台任务和前端任务的封装。
 */
public abstract class BaseActivity extends FragmentActivity implements
		Handler.Callback, View.OnClickListener {
	/**
	 * 广播消息
	 */
	private static final int WHAT_BROAD_CAST = 0x1220;
	/**
	 * Created lazily by getHandler with this activity as its Callback, so every message it
	 * dispatches reaches handleMessage.
	 */
	private Handler mHandler;

	/** 上下文 */
	protected Context mContext;
	/** TitleBar 标题栏 */
	protected TitleBar mTitleBar;
	/**容器*/
	private FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered before the subclass hooks run and unregistered in onDestroy; the two calls
		// must stay paired, or unregisterReceiver throws.
		toRegisterReceiver();
		onInitView(savedInstanceState);
		this.onSetEvent();
		this.onInitData();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		App.setActivity(this);
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		App.cleanActivityContext();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Drops broadcast messages and runnables that are still queued on the handler once the
		// activity is no longer visible.
		getHandler().removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBaseReceiver);
	}

	protected abstract void onInitData();
	
	protected abstract void onSetEvent();
	
	protected abstract void onInitView(Bundle savedInstanceState);
	
	/**
	 * Wraps the given layout inside activity_base under the TitleBar. Activities that call plain
	 * setContentView instead get null from getTitleBar.
	 */
	public void setContentViewWithActionBar(int layoutResID) {
		setContentView(R.layout.activity_base);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mContainer = (FrameLayout) findViewById(R.id.base_container);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResID, mContainer, true);
	}

	/**
	 * 点击事件分发，Activity里面的所有点击在此中进行统一分发。
	 */
	@Override
	public void onClick(View v) {
	}

	protected Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(this);
		}
		return mHandler;
	}

	protected App getApp() {
		return App.mApp;
	}

	/**
	 * 异常处理可以这里进行处理
	 * 
	 * @param throwable
	 */
	public void onHandleException(Throwable throwable) {

	}

	/**
	 * 广播处理 ，在此Activity中进行统一处理
	 * 
	 * @param intent
	 */
	protected void onHandleBroadcast(Intent intent) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == WHAT_BROAD_CAST) {
			if (msg.obj != null) {
				// A failed cast, or any exception thrown by onHandleBroadcast, is wrapped in an
				// HParseException and passed to onHandleException, which does nothing unless a
				// subclass overrides it.
				try {
					final Intent intent = (Intent) msg.obj;
					onHandleBroadcast(intent);
				} catch (Exception e) {
					HParseException hp = HParseException.create("类型转换异常", e);
					onHandleException(hp);
				}
			}
		}
		// Returning false tells Handler the message was not consumed, so Handler's own
		// handleMessage also runs after this.
		return false;
	}

	/**
	 * 注册广播。
	 */
	private void toRegisterReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mBaseReceiver, intentFilter);
	}

	/**
	 * 广播接收，转交给Handler处理。
	 */
	private BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent travels as the message's obj and is unpacked in handleMessage on the
			// handler's thread.
			getHandler().obtainMessage(WHAT_BROAD_CAST, intent).sendToTarget();
		}
	};

	/**
	 * 获得 TitleBar
	 * 
	 * @return {@link TitleBar}
	 */
	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * 后台任务统一处理
	 * 
	 * @param task
	 */
	protected void doBack(final B_M task) {
		// A null task is ignored.
		if (task != null) {
			BackThreadPool.post(new Runnable() {
				@Override
				public void run() {
					task.onBack();
					Activity ac = task.getActivity();
					// inFront is skipped when the task has no activity or the activity is
					// finishing, so UI work never runs against a closing screen.
					if (ac != null && !ac.isFinishing()) {
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								task.inFront();
							}
						});
					}
				}
			}, task.getActivity());
		}
	}

	protected void addFragment(int containerID, Fragment f, String tag){
		getSupportFragmentManager().beginTransaction().add(containerID, f, tag).commit();
	}
	
	/**
	 * 结束当前Activity
	 */
	protected void doFinish() {
		finish();
	}
	
	/**
	 * 启动另一个Activity
	 * @param clazz
	 */
	protected void openActivity(Class<?> clazz){
		startActivity(new Intent(mContext, clazz));
	}
}
