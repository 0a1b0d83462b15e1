/* Stand-in for the xUtils3 SDK (org.xutils), which no registry serves: its entry point. */
package org.xutils;

/** Hands out the HTTP and image managers; needs no init. */
public final class x {
	private static final HttpManager HTTP = new HttpManager();
	private static final ImageManager IMAGE = new ImageManager();

	public static HttpManager http() {
		return HTTP;
	}

	public static ImageManager image() {
		return IMAGE;
	}
}
