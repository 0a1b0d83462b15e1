/* Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Gives one conversation per id; the app's default one has an id fixed by the package name. */
public class FeedbackAgent {
	private static final Map<String, Conversation> conversations = new HashMap<>();
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return getConversationById(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString());
	}

	public Conversation getConversationById(String id) {
		synchronized (conversations) {
			if (!conversations.containsKey(id)) {
				conversations.put(id, new Conversation(id));
			}
			return conversations.get(id);
		}
	}
}
