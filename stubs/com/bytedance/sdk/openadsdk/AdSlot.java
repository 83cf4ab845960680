// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad request asks for. The stand-in serves the same placeholder for every slot, so the
 * slot keeps nothing of it.
 */
public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
