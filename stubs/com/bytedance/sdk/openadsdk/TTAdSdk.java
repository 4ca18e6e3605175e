// Stand-in for the ad SDK's entry point. There is no ad service here: init only logs the app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
	private static final TTAdManager manager = new TTAdManager();

	public static void init(Context context, TTAdConfig config) {
		Log.i("TTAdSdk", "init " + config.appId);
	}

	public static TTAdManager getAdManager() {
		return manager;
	}
}
