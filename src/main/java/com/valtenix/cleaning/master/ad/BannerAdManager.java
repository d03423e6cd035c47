/*
 * Keeps one shared banner ad for the current screen. setActivity records the activity and, with
 * autoShow on, fills its banner_container at once. showBanner asks the ad SDK for a banner and
 * swaps the loaded view into the given container, and destroy frees the ad and forgets the
 * activity. The previous ad is destroyed before each new one is kept, so at most one is held.
 */
package com.valtenix.cleaning.master.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.valtenix.cleaning.master.ViewIds;

import java.util.List;

/**
 * The one banner ad shown at the bottom of a screen.
 */
public class BannerAdManager {
    private static final String TAG = "BannerAdManager";
    /**
     * Created when the class loads; getInstance always returns this instance, so its callers share
     * one activity and one ad.
     */
    private static final BannerAdManager instance = new BannerAdManager();

    private Activity activity;
    /** When on, setActivity shows the banner in the activity's banner_container at once. */
    private boolean autoShow;
    private TTNativeExpressAd ad;

    public static BannerAdManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        if (autoShow) {
            View container = activity.findViewById(ViewIds.banner_container);
            if (container instanceof FrameLayout) {
                showBanner((FrameLayout) container);
            }
        }
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** Loads a banner; once loaded, its view replaces the container's content. */
    public void showBanner(FrameLayout container) {
        // Ads are off in review mode or when disabled, and without an activity there is nothing to
        // create the ad loader from.
        if (AppConfig.reviewMode || AppConfig.adsDisabled || activity == null || container == null) {
            return;
        }
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppConfig.getBannerCodeId())
                .setImageAcceptedSize(600, 90)
                .build();
        AdManager.getSdk().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "banner: " + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A banner that arrives after its screen began finishing, or after destroy cleared
                // the activity, is dropped unshown.
                if (ads == null || ads.isEmpty() || activity == null || activity.isFinishing()) {
                    return;
                }
                // Frees the previous banner before the first ad of the new list is kept.
                destroyAd();
                ad = ads.get(0);
                View view = ad.getExpressAdView();
                // Old content is cleared even when the ad gives no view, which leaves the
                // container empty.
                container.removeAllViews();
                if (view != null) {
                    container.addView(view);
                }
            }
        });
    }

    /** Drops the ad and the activity (called when the home screen goes away). */
    public void destroy() {
        destroyAd();
        activity = null;
    }

    private void destroyAd() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
