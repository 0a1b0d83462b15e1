/*
 * Raises a schedule reminder notification for the logged-in user. Each start launches a thread
 * running checkCalendar. It loads the cached user, restoring it from preferences if absent, asks
 * Laoye for calendar entries current at the present time, and posts the first one to the handler.
 * The handler builds the notification through createNotification and then calls
 * Laoye.switchCalendar with that entry's ckeyid and 1. Tapping the notification sends a broadcast
 * to ActionBroadCast carrying the entry.
 */
package com.bigdata.medical.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.bigdata.medical.R;
import com.bigdata.medical.broadcast.ActionBroadCast;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CalendarService extends Service {
	public static final String ACTION = "com.bigdata.medical.service.CalendarService";
	public static final int NOTIFICATIN_ID = 100;
	private Notification mNotification;
	private NotificationManager mManager;
	int startId;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// What 1 is the only message checkCalendar sends, and its obj is always a Calendar.
			if (msg.what == 1) {
				Calendar calendar = (Calendar) msg.obj;
				createNotification(true, calendar);
				Laoye.switchCalendar(calendar.ckeyid, 1L);
			}
		};
	};

	class checkCalendar implements Runnable {
		Context context;
		public checkCalendar(Context mContext) {
			context = mContext;
		}

		@Override
		public void run() {

			// If the in-memory user is missing, getUserInfo is asked to fill the cache; a JSON
			// failure is only logged, and the null check below then skips the run.
			if (UserInfoCache.getInstance().getUser() == null) {
				try {
					SharePreferencesOperator.GetInstance().getUserInfo(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			User user = UserInfoCache.getInstance().getUser();
			if (user != null) {
				List<Calendar> mRemindList = Laoye.getCurrentCalendar(
						user.getId(), new Date());
				// Only the first returned entry gets a notification on this run.
				if (mRemindList != null && mRemindList.size() > 0) {
					handler.sendMessage(handler.obtainMessage(1,
							mRemindList.get(0)));
				}

			}

		}

	}

	/**
	 * Reached through super.onStartCommand, whose default implementation calls onStart; every
	 * start spawns a new thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		this.startId = startId;
		
		Runnable mthread = new checkCalendar(getBaseContext());
		new Thread(mthread).start();

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/** 创建一个notification */
	public void createNotification(boolean started, Calendar calendar) {
		Bitmap btm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_zygj);

		try {
			Intent it = new Intent("com.bigdata.medical.CALENDAR");// 自定义广播接收
			it.setClass(CalendarService.this, ActionBroadCast.class);
			it.putExtra("mCalendar", calendar);
			// 参数1:上下文
			// 参数2：请求码会返回
			// 参数3：意图
			// 参数4：已存在则取消后重建
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					CalendarService.this, 0, it,
					PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					getBaseContext())
					.setSmallIcon(R.drawable.ic_zygj)
					.setContentTitle("日程提醒")
					.setContentText(calendar.reserve_type)
					.setTicker("日程提醒")
					.setLargeIcon(btm).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pendingIntent);

			mManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new reminder replace the previous one in the notification
			// shade.
			mManager.notify(1, mBuilder.getNotification());

		} catch (Exception e) {
			// Any failure while building or posting is only logged, but switchCalendar is still
			// called afterwards by the handler.
			e.printStackTrace();
		}

	}

}
