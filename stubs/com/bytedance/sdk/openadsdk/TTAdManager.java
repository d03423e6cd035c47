// Stand-in for the ad SDK (not served): hands out loaders that answer every request with "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new NoAdNative();
    }

    /** Nothing to ask for: the stand-in shows no ads. */
    public void requestPermissionIfNecessary(Context context) {
    }

    /** Answers every load at once with an error. */
    private static final class NoAdNative implements TTAdNative {

        private static final int NO_AD = 20001;
        private static final String MESSAGE = "no ad";

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
            listener.onError(NO_AD, MESSAGE);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            listener.onError(NO_AD, MESSAGE);
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            listener.onError(NO_AD, MESSAGE);
        }
    }
}
