/*
 * Handles pictures for the screens. doTakePhoto and doPickPhotoFromGallery start the camera or the
 * picker with the request codes. On the result, a screen calls onHandPhoto for the camera's file,
 * or onHandAlbum, which copies the picked content to a new file on the thread pool and answers
 * through EventBus. The other methods read, download, scale and write bitmaps. New files go to the
 * app's external pictures folder, except those from BitmapToFilepath, which go to the cache
 * folder.
 */
package com.bigdata.medical.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bigdata.medical.App;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures: camera and album (the screens handle request codes CAMERA_WITH_DATA and
 * PHOTO_PICKED_WITH_DATA), a picked picture copied to a file whose path is posted as
 * E.BackResultEvent, and bitmaps read from and written to files or fetched from the server.
 */
public class PhotoUtils {
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * There is one shared instance, because photoPath set by doTakePhoto must be read back by
	 * onHandPhoto on the same object.
	 */
	private static PhotoUtils instance;
	/** The file the camera was asked to write. */
	private String photoPath;

	public static synchronized PhotoUtils getInstance() {
		if (instance == null) {
			instance = new PhotoUtils();
		}
		return instance;
	}

	/**
	 * Makes the folder on every call but only names the file; the file itself is created by
	 * whoever writes to it.
	 */
	private static File newFile(Context ctx, String name) {
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, name);
	}

	public void doTakePhoto(Activity activity) {
		File f = newFile(activity, System.currentTimeMillis() + ".jpg");
		// The path is stored before the camera starts because the camera writes to the given Uri,
		// and onHandPhoto later returns this path. A second doTakePhoto replaces the first path.
		photoPath = f.getAbsolutePath();
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)), CAMERA_WITH_DATA);
	}

	public void doPickPhotoFromGallery(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PHOTO_PICKED_WITH_DATA);
	}

	/** The path of the picture just taken with doTakePhoto. */
	public String onHandPhoto() {
		return photoPath;
	}

	/** Copies the picked picture in the background, then posts its path (or the error) with flag. */
	public void onHandAlbum(final Intent data, final Activity activity, final int flag) {
		// The copy runs on BackThreadPool. If the activity is already finishing, neither a path
		// nor an error is ever posted.
		BackThreadPool.post(new Runnable() {
			@Override
			public void run() {
				try {
					File f = newFile(activity, System.currentTimeMillis() + ".jpg");
					save(activity.getContentResolver().openInputStream(data.getData()), f);
					// flag goes into the event so that a subscriber can tell which request is
					// being answered.
					EventBus.getDefault().post(new E.BackResultEvent(flag, f.getAbsolutePath()));
				} catch (Exception e) {
					EventBus.getDefault().post(new E.ErrorEvent(flag, e, "获取图片失败"));
				}
			}
		}, activity);
	}

	private static void save(InputStream in, File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed here, so callers of save never close the input themselves.
			out.close();
			in.close();
		}
	}

	/** Downloads the server's picture of that name (CT images). */
	public Bitmap getNetworkImage(String name) throws IOException {
		return decode(HttpRequest.SyncGetCT(name));
	}

	/** The QR code picture at the given address. */
	public static Bitmap getCrImage(String url) throws IOException {
		return decode(HttpRequest.getImageStream(url));
	}

	private static Bitmap decode(InputStream in) throws IOException {
		// A null stream from HttpRequest gives a null bitmap instead of an exception.
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** Saves the bitmap as a JPEG under fileName and returns its path. */
	public String doNetworkPhoto(Context ctx, Bitmap bitmap, String fileName) throws IOException {
		File f = newFile(ctx, fileName);
		write(bitmap, f);
		return f.getAbsolutePath();
	}

	private static void write(Bitmap bitmap, File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			// The bitmap is written as JPEG at quality 80 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Reads the picture scaled down so that its longer side is at most about 1024 pixels. */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels. An unreadable file leaves them negative, so the Math.max below falls back to
		// 1.
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		// Integer division sets the sample size. A 4000-pixel side gives 4000/1024 = 3, while any
		// side under 2048 gives 1, so the picture is read at full size.
		o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1024);
		return BitmapFactory.decodeFile(path, o);
	}

	/** Writes the bitmap to the cache under the name of path (for upload) and returns the new path. */
	public static String BitmapToFilepath(Bitmap bitmap, String path) throws IOException {
		// Only the file name of path is kept, so two calls with the same name write over one cache
		// file.
		File f = new File(App.mApp.getCacheDir(), new File(path).getName());
		write(bitmap, f);
		return f.getAbsolutePath();
	}
}
