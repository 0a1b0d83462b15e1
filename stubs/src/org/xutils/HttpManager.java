/* Stand-in for the xUtils3 SDK (org.xutils): HTTP requests with callbacks on the main thread. */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each request on its own thread and answers the callback on the main thread with the
 * response body as a String. A status of 300 or more is an error.
 */
public class HttpManager {

	/**
	 * This returns nothing, whereas xUtils3's get returns a Callback.Cancelable. No request here
	 * can be cancelled.
	 */
	public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
		new Thread(new Task<T>(false, params, callback)).start();
	}

	public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
		new Thread(new Task<T>(true, params, callback)).start();
	}

	private static final class Task<T> implements Runnable {
		private final boolean post;
		private final RequestParams params;
		private final Callback.CommonCallback<T> callback;

		Task(boolean post, RequestParams params, Callback.CommonCallback<T> callback) {
			this.post = post;
			this.params = params;
			this.callback = callback;
		}

		@Override
		public void run() {
			String body = null;
			Throwable error = null;
			try {
				body = send();
			} catch (Throwable e) {
				error = e;
			}
			final String result = body;
			final Throwable failure = error;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(result, failure);
				}
			});
		}

		@SuppressWarnings("unchecked")
		private void deliver(String result, Throwable error) {
			try {
				if (error != null) {
					callback.onError(error, false);
				} else {
					try {
						// The body is handed over as a String without conversion. A callback typed
						// for anything else fails in onSuccess and lands in onError with
						// isOnCallback true, whereas xUtils3 converts the body to the callback's
						// result type.
						callback.onSuccess((T) result);
					} catch (Throwable e) {
						callback.onError(e, true);
					}
				}
			} finally {
				callback.onFinished();
			}
		}

		private String send() throws IOException {
			String url = quote(params.getUri());
			String form = params.getForm();
			if (!post && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (post) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded;charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
				}
				int code = conn.getResponseCode();
				if (code >= 300) {
					throw new IOException("HTTP " + code + ": " + url);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				return bytes.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		}

		/** Percent-encodes the characters a URI may not hold raw (callers put raw JSON in it). */
		private static String quote(String uri) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (byte b : uri.getBytes("UTF-8")) {
				int c = b & 0xff;
				if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
					sb.append(String.format("%%%02X", c));
				} else {
					sb.append((char) c);
				}
			}
			return sb.toString();
		}
	}
}
