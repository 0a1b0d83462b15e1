/* Stand-in for the Easemob chat SDK (com.easemob), which no registry serves. */
package com.easemob.chat;

/** Holds the chat options. */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final EMChatOptions options = new EMChatOptions();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}
}
