/*
 * Holds the merchant app id, merchant number and API key as shared static string constants.
 */
package com.bigdata.medical;

public class Constants {
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";		//APPID
	public static final String MCH_ID = "YOUR_MCH_ID";				//商户号
	public static final String API_KEY = "YOUR_API_KEY";		//商户API密钥
}
