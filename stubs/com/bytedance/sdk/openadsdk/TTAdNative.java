// Stand-in for the ad SDK (not served): the ad loader interface.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Declares only three of the SDK's loaders; rewarded-video, feed and native loads are absent.
 */
public interface TTAdNative {

    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs);

    void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener);

    void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
