// Stand-in for the ad SDK's ad slot: only the code id and the user id matter to the stand-in.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
	final String codeId;
	final String userId;

	AdSlot(String codeId, String userId) {
		this.codeId = codeId;
		this.userId = userId;
	}

	public static class Builder {
		private String codeId = "";
		private String userId = "";

		public Builder setCodeId(String codeId) {
			this.codeId = codeId;
			return this;
		}

		/**
		 * The setters that follow keep nothing here, unlike the SDK's builder.
		 */
		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setUserID(String userId) {
			this.userId = userId;
			return this;
		}

		public Builder setMediaExtra(String extra) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public AdSlot build() {
			return new AdSlot(codeId, userId);
		}
	}
}
