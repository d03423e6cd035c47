/*
 * Base for screens. onCreate sets the layout from getLayoutId, binds views with ButterKnife,
 * registers on EventBus only when a subclass declares a @Subscribe method, then calls initViews;
 * onDestroy undoes these steps in turn. Subclasses hook in through checkStoragePermission (run on
 * every onRestart), doOnBackPressed and afterInterstitialAd. Ads are gated by AppConfig:
 * loadInterstitialAd caches one full-screen video ad that showInterstitialAd later consumes, and
 * loadBannerAd passes this screen to the shared BannerAdManager.
 */
package com.valtenix.cleaning.master.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.valtenix.cleaning.master.ad.AdManager;
import com.valtenix.cleaning.master.ad.AppConfig;
import com.valtenix.cleaning.master.ad.BannerAdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: layout, view binding, EventBus registration, loading and tip dialogs, and
 * the interstitial and banner ads.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Tips close themselves 1.5 seconds after showing unless something closes them earlier.
     */
    private static final long TIP_DURATION_MS = 1500;

    protected Context context;
    private Unbinder unbinder;
    private boolean eventBusRegistered;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /** A loaded interstitial waiting to be shown. */
    private TTFullScreenVideoAd interstitialAd;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, since ButterKnife finds the fields' views in the
        // content already set.
        unbinder = ButterKnife.bind(this);
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        // Runs last, so subclasses see bound views and an active EventBus registration.
        initViews();
    }

    /** The screen comes back, e.g. from the settings page a permission prompt opened. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on every return to a stopped screen, not on the first start; the base version does
        // nothing.
        checkStoragePermission();
    }

    protected void checkStoragePermission() {
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    public void showLoading(String message) {
        // Closes any earlier loading dialog first, so only one is referenced and hideLoading can
        // close it.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View anchor, String message) {
        showTimedTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, message);
    }

    public void showSuccessTip(View anchor, String message) {
        showTimedTip(anchor, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, message);
    }

    private void showTimedTip(View anchor, int iconType, String message) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(message)
                .create();
        tipDialog = dialog;
        dialog.show();
        // The delayed close captures this dialog, not the tipDialog field, so a tip replaced in
        // the meantime is not closed by the old timer; a dialog already dismissed is skipped.
        anchor.postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, TIP_DURATION_MS);
    }

    /** Loads an interstitial and keeps it for showInterstitialAd. */
    protected void loadInterstitialAd() {
        if (adsOff()) {
            return;
        }
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppConfig.getInterstitialCodeId())
                .setImageAcceptedSize(1080, 1920)
                .build();
        // Each successful load replaces any cached, unshown ad. Errors are only logged, which
        // leaves the cache as it was.
        AdManager.getSdk().createAdNative(this).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "interstitial: " + code + " " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /** BannerAdManager itself shows nothing in review mode or with ads off. */
    protected void loadBannerAd(FrameLayout container) {
        BannerAdManager banner = BannerAdManager.getInstance();
        // setActivity must come before showBanner, because showBanner returns early while the
        // manager has no activity.
        banner.setActivity(this);
        banner.showBanner(container);
    }

    /** Shows the loaded interstitial, then afterInterstitialAd when it closes; without one, at once. */
    protected void showInterstitialAd() {
        TTFullScreenVideoAd ad = interstitialAd;
        if (ad == null) {
            afterInterstitialAd();
            return;
        }
        // Cleared before showing, so the same ad is never shown twice; a later call without a new
        // load goes straight to afterInterstitialAd.
        interstitialAd = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClose() {
                // Once an ad is shown, afterInterstitialAd runs only from this close callback.
                afterInterstitialAd();
            }
        });
        ad.showFullScreenVideoAd(this);
    }

    /** The screen's action after the interstitial. */
    protected void afterInterstitialAd() {
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded and its field reset, so every step runs at most once and
        // super.onDestroy comes last.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        hideLoading();
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        super.onDestroy();
    }

    private static boolean adsOff() {
        return AppConfig.reviewMode || AppConfig.adsDisabled;
    }

    /** Whether this screen declares an @Subscribe method (EventBus refuses classes without). */
    private boolean hasSubscriber() {
        // Walks from the runtime class up to, but not including, BaseActivity, so subscribers in
        // intermediate base screens count too; getDeclaredMethods also sees private methods. For
        // example, a screen whose only @Subscribe method is onEvent gives true.
        for (Class<?> cls = getClass(); cls != BaseActivity.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
