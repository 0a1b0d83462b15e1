/*
 * Bundles the four strings of one request. The constructor stores them unchanged, and the public
 * fields keep the reply keys' capitalised names.
 */
package com.bigdata.medical.db;

/**
 * The request envelope: entity JSON, action, key id and access token.
 */
public class JsonSendMsg {
	public String DataEntity;
	public String Action;
	public String KeyId;
	public String Accesstoken;

	public JsonSendMsg(String DataEntity, String Action, String KeyId, String Accesstoken) {
		this.DataEntity = DataEntity;
		this.Action = Action;
		this.KeyId = KeyId;
		this.Accesstoken = Accesstoken;
	}
}
