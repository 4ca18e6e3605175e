// Stand-in for the ad SDK's reward video. There is no player here: showing the ad plays it
// through at once, shown, completed, reward verified (or not) and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
	private final boolean rewardVerify;
	private RewardAdInteractionListener listener;

	TTRewardVideoAd(boolean rewardVerify) {
		this.rewardVerify = rewardVerify;
	}

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is ignored here; the SDK reports download progress to it.
	 */
	public void setDownloadListener(TTAppDownloadListener downloadListener) {
	}

	public void showRewardVideoAd(Activity activity) {
		listener.onAdShow();
		listener.onVideoComplete();
		listener.onRewardVerify(rewardVerify, 1, "reward");
		listener.onAdClose();
	}
}
