// Stand-in for the ByteDance (Pangle) ad SDK class com.bytedance.sdk.openadsdk.AdSlot.
// Only the ad count shapes a stand-in answer; the other settings are accepted and unused.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private int adCount = 1;

    private AdSlot() {
    }

    int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        /**
         * Dropped here; the SDK's AdSlot keeps the code id (getCodeId).
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
