/*
 * Starts the ad SDK with the application instance and the app id from AppConfig, and gives the
 * other ad classes the SDK's ad manager.
 */
package com.valtenix.cleaning.master.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valtenix.cleaning.master.App;

/**
 * Entry to the ad SDK.
 */
public class AdManager {

    public static void init() {
        TTAdSdk.init(App.getInstance(), AppConfig.getAppId());
    }

    public static TTAdManager getSdk() {
        return TTAdSdk.getAdManager();
    }
}
