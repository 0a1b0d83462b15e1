/* Stand-in for the Umeng feedback SDK (com.umeng.fb): a feedback conversation. */
package com.umeng.fb.model;

/** A feedback conversation, known by its id. */
public class Conversation {
	private final String id;

	public Conversation(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** Sends nothing: there is no feedback service. */
	public void addUserReply(String text) {
	}
}
