/* Stand-in for the Easemob chat SDK (com.easemob), which no registry serves. */
package com.easemob.chat;

/** Chat options: voice plays through the loudspeaker. */
public class EMChatOptions {
	public boolean getUseSpeaker() {
		return true;
	}
}
