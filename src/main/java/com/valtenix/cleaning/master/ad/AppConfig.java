package com.valtenix.cleaning.master.ad;

/**
 * Run-time switches and the ad ids.
 */
public class AppConfig {
    /** Set from the config server: no analytics, ad SDK or ads at all. */
    public static boolean reviewMode;
    public static boolean adsDisabled;
    public static int launchCount;
    public static int splashStage;

    private static final String APP_ID = "5150001";
    private static final String SPLASH_CODE_ID = "887400001";
    private static final String INTERSTITIAL_CODE_ID = "946200001";
    private static final String BANNER_CODE_ID = "946200002";

    /** Key of this app's values on the config server. */
    public static String getConfigKey() {
        return "valtenix_cleaner_config";
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getSplashCodeId() {
        return SPLASH_CODE_ID;
    }

    public static String getInterstitialCodeId() {
        return INTERSTITIAL_CODE_ID;
    }

    public static String getBannerCodeId() {
        return BANNER_CODE_ID;
    }
}
