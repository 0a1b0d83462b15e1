/* Stand-in for the Easemob chat SDK (com.easemob), which no registry serves. */
package com.easemob.chat;

import java.io.File;

/** A voice clip kept in a local file. */
public class VoiceMessageBody {
	private final File file;

	/**
	 * The length is dropped here, while Easemob keeps it as the clip's length.
	 */
	public VoiceMessageBody(File file, int length) {
		this.file = file;
	}

	public String getLocalUrl() {
		return file.getAbsolutePath();
	}

	public String getFileName() {
		return file.getName();
	}
}
