/*
 * Static helpers used across the app. They read raw resources and assets into byte arrays or copy
 * an asset to a file, inflate layouts, build image URIs and Universal Image Loader options, format
 * and parse dates, and create record keys. Most of them reach resources through App.mApp, so that
 * object must exist before they are called. getFromRaw and getFromAssets need an instance; the
 * rest are static.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	/**
	 * Returns null when the resource is missing or reading fails; the finally block closes the
	 * stream on every path.
	 */
	public byte[] getFromRaw(int id) {
		byte[] buffer = null;
		InputStream in = null;
		try {
			in = App.mApp.getResources().openRawResource(id);
			int lengh = in.available();
			buffer = new byte[lengh];
			in.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			closeStream(in);
		}
		return buffer;
	}

	/**
	 * Any exception, including a missing asset, is printed and yields null.
	 */
	public byte[] getFromAssets(String fileName) {
		byte[] buffer = null;
		InputStream in = null;
		try {
			in = App.mApp.getResources().getAssets().open(fileName);
			int lengh = in.available();
			buffer = new byte[lengh];
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(in);
		}
		return buffer;
	}

	/**
	 * Returns without writing for a null or empty asset name or a null file. Otherwise it
	 * truncates the target (append is false) and copies in 20 KB chunks until read returns -1.
	 */
	public static void assetsToFile(String srcFileName, File file) {
		if (TextUtils.isEmpty(srcFileName) || file == null)
			return;
		InputStream is = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			byte[] temp = new byte[20 * 1024];
			AssetManager am = App.mApp.getAssets();
			is = am.open(srcFileName);
			int len = -1;
			while ((len = is.read(temp)) != -1) {
				out.write(temp, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(out);
		}

	}

	/**
	 * Builds a File from the path and copies the asset over whatever is already at that location.
	 */
	public static void assetsToFile(String srcFileName, String destFileName) {

		File f = new File(destFileName);
		assetsToFile(srcFileName, f);
	}

	/**
	 * Accepts null and prints close errors instead of throwing, so assetsToFile can close both of
	 * its streams in a row.
	 */
	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static View inflate(int resource, ViewGroup root,
			boolean attachToRoot) {
		return LayoutInflater.from(App.mApp).inflate(resource, root,
				attachToRoot);
	}

	public static View inflate(int resource, ViewGroup root) {
		return LayoutInflater.from(App.mApp).inflate(resource, root);
	}

	/**
	 * Runs on the main Looper, whichever thread loads Utils first. It toasts only while an
	 * activity context exists.
	 */
	static Handler network_handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Only what 1 is acted on; other messages are ignored.
			if (msg.what == 1) {
				if (App.getActivityContext() != null) {
					Toast.makeText(App.getActivityContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * emt is shown for an empty URI and fail on an error. Images are cached on disc and in memory
	 * and decoded as RGB_565, which takes 2 bytes per pixel and has no alpha.
	 */
	public static DisplayImageOptions getDIO(int emt, int fail) {
		DisplayImageOptions mdisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emt).showImageOnFail(fail)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return mdisplayImageOptions;
	}

	/**
	 * The default for displayImage(uri, view). The view is reset before each load, so a reused
	 * ImageView does not keep showing an older picture.
	 */
	public static DisplayImageOptions mdisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_no_data)
			.showImageOnFail(R.drawable.bg_fail).resetViewBeforeLoading(true)// 清空之前设置的
			.cacheOnDisc(true).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance()
				.displayImage(uri, imageView, mdisplayImageOptions);
	}

	public static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				listener);
	}

	public static String getImageUriById(int drawableID) {
		String imageUri = "drawable://" + drawableID;
		return imageUri;
	}

	public static String getImageUriByFile(String filePath) {
		String imageUri = "file://" + filePath;
		return imageUri;
	}

	/**
	 * Returns the last path segment, e.g. "/x/y/a.jpg" gives "a.jpg".
	 */
	public static String getImageNameByFile(String filePath) {
		File file=new File(filePath);
		return file.getName();
	}
	private void imageUri() {
	}

	/**
	 * String.valueOf turns a null message into the text "null", so Log.i still gets a string.
	 */
	public static void onHandException(Throwable e) {
		Log.i("hh", String.valueOf(e.getMessage()));
	}

	public static boolean isNetworkConnected(Context context) {
		boolean isNetwork = false;
		isNetwork = true;
		return isNetwork;
	}

	public static void onHandMsg(String s) {

		Log.i("hh", s);
	}

	/**
	 * True for null, "" and exactly "null"; "NULL" or " " count as non-empty.
	 */
	public static boolean isEmpty(CharSequence s) {
		// 在此处写自己需要判断的条件，如果有null的字符串
		if (TextUtils.isEmpty(s) || "null".equals(s))
			return true;
		else
			return false;
	}

	/**
	 * Uses a fixed GMT+08:00 zone, so the result does not follow the device's zone; the output
	 * ends with a space.
	 */
	public static String formatTime(long times) {
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日 ");
		SDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return SDF.format(new Date(times));
	}

	/**
	 * A value of 0 means no time was set and yields "未设置". Other values are formatted in GMT+08:00
	 * with a trailing space, e.g. 60000 gives "1970-01-01 08:01 ".
	 */
	public static String formatPatientTime(long times) {
		if (times == 0L) {
			return "未设置";
		}
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
		SDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return SDF.format(new Date(times));
	}

	/**
	 * Gives 14 digits with no separators in the device's default zone, unlike the two GMT+08:00
	 * formatters above.
	 */
	public static String formatShortDateTime(Date times) {
		String str = new SimpleDateFormat("yyyyMMddHHmmss").format(times);

		return str;

	}

	/**
	 * This method and the next two also use the device's default zone.
	 */
	public static String formatLongDateTime(Date times) {
		String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(times);

		return str;

	}

	public static String formatLongDate(Date times) {
		String str = new SimpleDateFormat("yyyy-MM-dd").format(times);

		return str;

	}

	public static String formatYearMonth(Date times) {
		String str = new SimpleDateFormat("yyyy-MM").format(times);

		return str;

	}

	/** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits. */
	public static Date getDateByString(String time) {
		// The longest pattern is tried first. SimpleDateFormat.parse does not require the whole
		// string to be consumed, so trying "yyyy-MM-dd" first would accept a full timestamp and
		// drop its time.
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(time);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static int getcurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getcurrentMonth() {
		// Calendar months are 0-based, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getcurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** The versionName of the manifest, or "" when the package cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static long lastKeyTime;

	/**
	 * The key is the current user's id, "_" and a 17-digit timestamp. Synchronization keeps two
	 * threads from reading the same lastKeyTime; if the clock reads 1000 on two calls, the keys
	 * use 1000 and 1001.
	 */
	public static synchronized String CreateCKeyId() {
		// The time to the millisecond, moved past the previous key's so that every key differs.
		lastKeyTime = Math.max(System.currentTimeMillis(), lastKeyTime + 1);
		return UserInfoCache.getInstance().getUser().getId() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(lastKeyTime));
	}

}
