/*
 * Shared string constants: two fixed usernames that stand for special list entries, and one
 * message attribute key.
 */
package com.bigdata.medical.utils;

public class Constant {
    // 新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
