package org.cocos2dx.pay.wechat;

/**
 * The WeChat parameters the game last passed on; APP_ID is the one WeChat's answers are read with.
 */
public class Constants {

	/**
	 * These stay empty until setWechatParm runs. WXEntryActivity reads APP_ID again each time it
	 * opens.
	 */
	public static String APP_ID = "";
	public static String APP_SECRET = "";
	public static String MCH_ID = "";
	public static String API_KEY = "";

	public static void setWechatParm(String appId, String appSecret, String mchId, String apiKey) {
		APP_ID = appId;
		APP_SECRET = appSecret;
		MCH_ID = mchId;
		API_KEY = apiKey;
	}
}
