/* Stand-in for the Umeng feedback SDK (com.umeng.fb): a feedback conversation. */
package com.umeng.fb.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** A feedback conversation, known by its id; it keeps its replies and logs each (tag "feedback"). */
public class Conversation {
	private final String id;
	private final List<String> replies = new ArrayList<>();

	public Conversation(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addUserReply(String text) {
		replies.add(text);
		Log.i("feedback", "reply " + replies.size() + " in " + id + ": " + text);
	}
}
