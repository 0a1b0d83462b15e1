/* Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

/** Gives the app's one feedback conversation, whose id is fixed by the package name. */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString());
	}

	public Conversation getConversationById(String id) {
		return new Conversation(id);
	}
}
