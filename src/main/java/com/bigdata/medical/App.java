/*
 * Sets up app-wide services when the process starts and keeps static state that screens share.
 * onCreate starts BaseService, configures two image loaders, initialises BackThreadPool and the
 * database, then registers Umeng push handlers for custom messages, notification layout and
 * notification clicks. The static helpers rely on onCreate having run: mApp must be set and DD
 * initialised before any material lookup. BaseActivity keeps the foreground activity context
 * current through setActivity and cleanActivityContext.
 */
package com.bigdata.medical;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bigdata.medical.db.Material;
import com.bigdata.medical.entity.MaterialType;
import com.bigdata.medical.service.BaseService;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.utils.BackThreadPool;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DBConfig;
import com.veltatix.mydb.in.DD;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import in.srain.cube.image.ImageLoaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application {
	/**
	 * Assigned in onCreate; getAllMaterialTypes dereferences it, so calling that before the
	 * Application is created throws a NullPointerException.
	 */
	public static App mApp = null;
	/**
	 * The activity currently in the foreground: BaseActivity sets it in onResume and clears it in
	 * onPause, so it is null between a pause and the next resume.
	 */
	private static Context activity;
	public static PushAgent mPushAgent;
	/** cube-sdk's loader behind every CubeImageView of the app. */
	public static in.srain.cube.image.ImageLoader imageLoader;

	/**
	 * Holds the list from the most recent DD.get call; getAllMaterials and resetMaterial both
	 * replace it.
	 */
	private static List<Material> ms;
	/**
	 * Built on first use by getAllMaterialTypes and kept for the life of the process.
	 */
	private static List<MaterialType> materialType;

	public static Context getActivityContext() {
		return activity;
	}

	public static void cleanActivityContext() {
		activity = null;
	}

	/**
	 * Non-Activity contexts, such as the application context, are ignored, and the previous value
	 * is kept.
	 */
	public static void setActivity(Context a) {
		if (a != null && a instanceof Activity) {
			activity = a;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		startService(new Intent(this, BaseService.class));
		initUniversalImageLoader(this);
		imageLoader = ImageLoaderFactory.create(this);
		BackThreadPool.init();
		// The database is set up before the push handlers are registered; the material helpers
		// below depend on DD.init having run.
		initDB();
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		mPushAgent.onAppStart();
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Posts to the main looper so that click tracking and the toast run on the UI
				// thread, whichever thread delivers the custom message.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext())
								.trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			
			@Override
			public Notification getNotification(Context context,
					UMessage msg) {
				// Only builder_id 1 gets the custom notification_view layout with title, text and
				// both icons; any other id falls back to the SDK's default style.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));  
					myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
					builder.setContent(myNotificationView);
					Notification mNotification = builder.getNotification();
					mNotification.contentView = myNotificationView; 
					return mNotification;
				default:
					//其他builder_id使用默认通知样式
					return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void openActivity(Context context, UMessage msg) {
				// The SDK's default handling runs first, then MessageActivity is opened;
				// FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an
				// Activity.
				super.openActivity(context, msg);
				Intent it = new Intent(context, MessageActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
			
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	private void initUniversalImageLoader(Context context) {
		  File cacheDir = StorageUtils.getCacheDirectory(context);
		  // Three loader threads take tasks in FIFO order. Decoded images go into an LRU memory
		  // cache of 4 * 1024 * 1024 = 4,194,304 bytes. Files go to the app cache directory under
		  // hash-code names, with a disc size of 50 * 1024 * 1024 bytes.
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		          .threadPoolSize(3)
		          .threadPriority(Thread.NORM_PRIORITY - 1)
		          .tasksProcessingOrder(QueueProcessingType.FIFO)
		          .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
		          .memoryCacheSize(3 * 1024 * 1024)
		          .memoryCacheSizePercentage(13)
		          .discCache(new UnlimitedDiscCache(cacheDir))
		          .discCacheSize(50 * 1024 * 1024)
		          .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		          .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		          .writeDebugLogs()
		          .build();
		  ImageLoader.getInstance().init(config);
		}

	public static List<Material> getAllMaterials() {
		ms = DD.get(Material.class, null);
		return ms;
	}
	
	public static void resetMaterial(){
		ms = DD.get(Material.class, null);
	}

	/**
	 * Reloads the whole list on every call and scans it linearly. mid must be non-null because
	 * contentEquals is called on it. When no ckeyid matches, a new Material labelled "已删除"
	 * (deleted) is built for the current user and returned, so callers never receive null.
	 */
	public static Material getMaterialByID(String mid) {
		getAllMaterials();
		Iterator<Material> iterator = ms.iterator();
		while (iterator.hasNext()) {
			Material m = iterator.next();
			if (mid.contentEquals(m.ckeyid)) {
				return m;
			}
		}
		Material m = new Material("已删除", 0.0, 1, UserInfoCache.getInstance()
				.getUser().getId());
		return m;
	}

	/**
	 * Type numbers are 1-based and follow the array order: an array of three names yields types 1,
	 * 2 and 3.
	 */
	public static List<MaterialType> getAllMaterialTypes() {
		if (materialType == null) {
			materialType = new ArrayList<MaterialType>();
			String[] mts = mApp.getResources().getStringArray(
					R.array.material_type);
			for (int i = 0; i < mts.length; i++) {
				materialType.add(new MaterialType(mts[i], i + 1));
			}
		}
		return materialType;
	}

	/**
	 * Returns the type of the first entry whose name matches, or -1 when none matches.
	 */
	public static int getMaterialTypeByName(String name) {
		for (MaterialType mt : getAllMaterialTypes()) {
			if (mt.name.equals(name)) {
				return mt.type;
			}
		}
		return -1;
	}

	/**
	 * Returns the name for a type number, or an empty string when the number is outside the built
	 * range, such as 0 or -1.
	 */
	public static String getMaterialByType(int type) {
		for (MaterialType mt : getAllMaterialTypes()) {
			if (mt.type == type) {
				return mt.name;
			}
		}
		return "";
	}

	private void onExit() {
		BackThreadPool.shutDown();
	}

	/**
	 * Passes the table names from R.array.hans_tables, together with 20 and the file name
	 * medical.db, to DBConfig, and hands the config to DD.init.
	 */
	private void initDB() {
		String[] ts = getResources().getStringArray(R.array.hans_tables);
		DBConfig dc = new DBConfig(this, ts, 20, "medical.db");
		DD.init(dc);

	}
	
	
}
