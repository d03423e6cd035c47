// Stand-in for the ad SDK (not served): the description of an ad request.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the code ID and image size; unlike the SDK's AdSlot, it has no getters.
 */
public class AdSlot {

    private final String codeId;
    private final int imageWidth;
    private final int imageHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
    }

    public static class Builder {

        private String codeId;
        private int imageWidth;
        private int imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
