/* Stand-in for the xUtils3 SDK (org.xutils): the parameters of one request. */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A URI and the form fields sent with it (the body of a POST, the query of a GET). */
public class RequestParams {
	private final String uri;
	private final StringBuilder form = new StringBuilder();

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public void addBodyParameter(String name, String value) {
		try {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getUri() {
		return uri;
	}

	/** The fields, form-encoded in UTF-8. */
	public String getForm() {
		return form.toString();
	}
}
