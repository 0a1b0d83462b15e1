/*
 * Starts the replacement server at most once per JVM. The guard is a system property rather than a
 * static field because statics are per class loader, while system properties are shared by the
 * whole JVM.
 */
package com.bigdata.medical;

import server.ReplacementServer;

/**
 * Starts the replacement server once per test JVM on the port of the system property
 * medical.server (set by the build), whatever class loader Robolectric gives this class.
 */
public final class TestServer {
	private TestServer() {
	}

	public static synchronized void ensureStarted() {
		if (System.getProperty("medical.server.started") != null) {
			return;
		}
		String address = System.getProperty("medical.server");
		try {
			// The port is the text after the last colon, so host:8089 gives 8089. An unset
			// property throws NullPointerException, which is wrapped below.
			ReplacementServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Set only after a successful start, so a failed start is retried by the next caller.
		System.setProperty("medical.server.started", "true");
	}
}
