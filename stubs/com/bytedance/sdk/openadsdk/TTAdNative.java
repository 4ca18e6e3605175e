// Stand-in for the ad SDK's loader. There is no ad service here: an empty code id is an error,
// any other loads an ad at once and reports it cached. The reward is verified for a user id only.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

	public interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
		if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
			listener.onError(40004, "code id is empty");
			return;
		}
		listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.userId != null && !adSlot.userId.isEmpty()));
		listener.onRewardVideoCached();
	}
}
