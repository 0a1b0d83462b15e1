/*
 * Logging helpers that prefix each message with the caller's source file and method before passing
 * it to Android's Log under a shared tag or a given tag. The print methods append trimmed,
 * timestamped lines to a per-day file under a log folder on external storage, creating the folder
 * first if needed. getPhoneInfo reads device and network identifiers from system services and
 * packs them into StackTraceElement objects as labelled text.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {

	private static final String TAG = "hh";

	/**
	 * A compile-time constant, so when it is false every guarded Log call below is dropped from
	 * the compiled class.
	 */
	public static final boolean LOG_ENABLE = true;

	private static final boolean DETAIL_ENABLE = false;

	private static final String log_path = Environment
			.getExternalStorageDirectory().getPath() + "/hans/log";

	private static final SimpleDateFormat shortFormat = new SimpleDateFormat(
			"yyyyMMdd");

	private static final SimpleDateFormat longFarmat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * The fixed depth 5 counts the frames that sit above the user's call: getCaller, buildMsg and
	 * the public logging method. Calling buildMsg from any other depth, or adding a wrapper in
	 * between, names the wrong frame.
	 */
	private static String buildMsg(String msg) {
		return getCaller(5) + msg;
	}

	public static void v(String msg) {
		if (LOG_ENABLE) {
			Log.v(TAG, buildMsg(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.d(tag, buildMsg(msg));
		}
	}

	public static void d(String msg) {
		if (LOG_ENABLE) {
			Log.d(TAG, buildMsg(msg));
		}
	}

	public static void i(String msg) {
		if (LOG_ENABLE) {
			Log.i(TAG, buildMsg(msg));
		}
	}

	/**
	 * Writes at info level exactly like i, so h and i output cannot be told apart by level.
	 */
	public static void h(String msg) {
		if (LOG_ENABLE) {
			Log.i(TAG, buildMsg(msg));
		}
	}

	public static void w(String msg) {
		if (LOG_ENABLE) {
			Log.w(TAG, buildMsg(msg));
		}
	}

	public static void w(String msg, Exception e) {
		if (LOG_ENABLE) {
			Log.w(TAG, buildMsg(msg), e);
		}
	}

	public static void e(String msg) {
		if (LOG_ENABLE) {
			Log.e(TAG, buildMsg(msg));
		}
	}

	public static void e(String msg, Exception e) {
		if (LOG_ENABLE) {
			Log.e(TAG, buildMsg(msg), e);
		}
	}

	/**
	 * Blank or null input writes nothing. Otherwise the line goes into a file named Log_ plus the
	 * yyyyMMdd day stamp, so each day starts a new file.
	 */
	public static void print(String log) {
		if (log == null || "".equals(log.trim()))
			return;

		File fileDir = new File(log_path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		Date date = new Date();
		String strFileName = log_path + "/Log_" + shortFormat.format(date)
				+ ".log";
		String strContent = longFarmat.format(date) + ": " + log.trim()
				+ "\r\n";

		FileWriter writer = null;
		try {
			// The second argument opens the file in append mode, so earlier lines from the same
			// day are kept.
			writer = new FileWriter(strFileName, true);
			writer.write(strContent);
		} catch (IOException e) {
			e.printStackTrace();
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Runs whether or not the write failed, so the file handle is released. I/O errors are
			// only printed and never reach the caller.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as the one-argument print, but the caller's fileName replaces the Log prefix, and each
	 * name still gets its own file per day.
	 */
	public static void print(String fileName, String strLog) {
		if (strLog == null || "".equals(strLog.trim()))
			return;

		File fileDir = new File(log_path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		Date date = new Date();
		String strFileName = log_path + "/" + fileName + "_"
				+ shortFormat.format(date) + ".log";
		String strContent = longFarmat.format(date) + ": " + strLog.trim()
				+ "\r\n";

		FileWriter writer = null;
		try {
			writer = new FileWriter(strFileName, true);
			writer.write(strContent);
		} catch (IOException e) {
			e.printStackTrace();
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {

			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private static String getCaller(int index) {
		StackTraceElement[] es = Thread.currentThread().getStackTrace();
		// strip the ".java" extension from the caller's file name
		String source = es[index].getFileName();
		source = source.substring(0, source.length() - 5);

		return "[ " + source + " : " + es[index].getMethodName() + "] --- ";
	}

	/**
	 * Each value is stored in the element's method-name slot, with a label as the class name. The
	 * element's line number is used only as an ordering index.
	 */
	@Deprecated
	public static StackTraceElement[] getPhoneInfo(Context context) {
		StackTraceElement cut_off_rule1 = new StackTraceElement(
				"---------------------", "----------------",
				"---------------", 0);

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String MAC;
		if (info != null) {
			MAC = info.getMacAddress();
		} else {
			MAC = "not_get_macaddress";
		}

		StackTraceElement mac = new StackTraceElement("MAC_adress ", MAC,
				"mac adress", 1);

		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		// Missing or empty identifiers are replaced with placeholder text, so the element is never
		// built from a null value.
		if (imei == null || "".equals(imei))
			imei = "not_get_imel";

		StackTraceElement imei_info = new StackTraceElement("\nimei_info: ",
				imei, "imei_info", 2);

		String imsi = mTm.getSubscriberId();
		if (imsi == null || "".equals(imsi))
			imsi = "null";
		StackTraceElement imsi_info = new StackTraceElement("\nimsi_info: ",
				imsi, "imsi_info", 3);

		String mtype = android.os.Build.MODEL;
		if (mtype == null || "".equals(mtype))
			mtype = "null";
		StackTraceElement mtype_info = new StackTraceElement("\nmtype_info: ",
				mtype, "mtype_info", 4);

		String number = mTm.getLine1Number();
		if (number == null || "".equals(number))
			number = "null";
		StackTraceElement numer_info = new StackTraceElement("\nnumber_info: ",
				number, "numer_info", 5);

		StackTraceElement cut_off_rule2 = new StackTraceElement(
				"---------------------", "----------------",
				"---------------", 6);

		// The values are returned between two dashed separator elements, in the order imei, imsi,
		// model, line number.
		return new StackTraceElement[] { cut_off_rule1, imei_info, imsi_info,
				mtype_info, numer_info, cut_off_rule2 };
	}

}
