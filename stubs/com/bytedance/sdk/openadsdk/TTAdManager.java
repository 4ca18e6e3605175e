// Stand-in for the ad SDK's manager. No permission is asked for here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative();
	}

	public void requestPermissionIfNecessary(Context context) {
	}
}
