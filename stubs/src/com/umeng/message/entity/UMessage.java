/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message.entity;

/** A push message. */
public class UMessage {
	public String title;
	public String text;
	public String custom;
	public int builder_id;
}
