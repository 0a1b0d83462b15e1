/* Stand-in for the Easemob chat SDK (com.easemob), which no registry serves. */
package com.easemob.chat;

/** A chat message: its type and send status. */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE
	}

	public enum Status {
		SUCCESS
	}

	public enum ChatType {
	}

	public Status status;

	/**
	 * This always returns null, unlike Easemob's, which gives the message's type.
	 */
	public Type getType() {
		return null;
	}
}
