/*
 * Splash screen shown at start. On a fresh launch it resets two launch counters and fetches a
 * remote config entry that decides AppConfig.reviewMode. After a one-second delay it either opens
 * MainActivity directly in review mode, or starts analytics and the ad SDK and shows a splash ad.
 * It leaves for MainActivity when the ad errors, times out, is skipped, runs out or has no view to
 * show. If the config fetch keeps failing, startup still continues with reviewMode unchanged.
 */
package com.valtenix.cleaning.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ad.AdManager;
import com.valtenix.cleaning.master.ad.AppConfig;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.entity.AdConfigModel;
import com.valtenix.cleaning.master.entity.ApiConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpNoBodyParam;

public class LauncherActivity extends BaseActivity {
   @BindView(R.id.splash_container)
   FrameLayout mSplashContainer;
   private TTAdNative adNative;
   /**
    * Counts config requests already made: it starts at 1, and onError retries until it exceeds 2.
    */
   private int retryCount = 1;
   /**
    * Holds the delayed startup runnable; onDestroy clears it.
    */
   private final Handler handler = new Handler();

   /**
    * Finishing removes the splash from the back stack, so Back from MainActivity does not return
    * here.
    */
   private void goToMain() {
      Intent main = new Intent(this.context, MainActivity.class);
      this.startActivity(main);
      this.finish();
   }

   private void fetchAdConfig() {
      RxHttpNoBodyParam request = RxHttp.get("api/queryConfigByKey");
      request.add("key", AppConfig.getConfigKey());
      ((ObservableLife<AdConfigModel>)request.asClass(AdConfigModel.class).as(RxLife.asOnMain(this))).subscribe(new DisposableObserver<AdConfigModel>() {
         @Override
         public void onNext(AdConfigModel model) {
            // With any code other than 200, or a missing map, reviewMode keeps its current value.
            // When the map is present, reviewMode becomes true only if the entry under this
            // build's channel string equals "1.1", ignoring case; a missing entry makes it false.
            if (model.getCode() == 200) {
               Map<String, String> map = model.getObj();
               if (map != null) {
                  AppConfig.reviewMode = "1.1".equalsIgnoreCase(map.get(LauncherActivity.this.getString(R.string.channel)));
               }
            }

            LauncherActivity.this.scheduleStartup();
         }

         @Override
         public void onComplete() {
         }

         @Override
         public void onError(Throwable e) {
            if (LauncherActivity.this.retryCount > 2) {
               LauncherActivity.this.scheduleStartup();
            } else {
               ++LauncherActivity.this.retryCount;
               LauncherActivity.this.fetchAdConfig();
            }

         }
      });
   }

   private void initUmengSdk() {
      UMConfigure.init(this, ApiConfig.UmengId, this.getString(R.string.channel), 1, "");
      MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
   }

   /**
    * The analytics and ad SDKs are set up before the splash ad is requested, since loadSplashAd
    * needs AdManager's SDK.
    */
   private void continueStartup() {
      if (!AppConfig.reviewMode) {
         this.initUmengSdk();
         AdManager.init();
         this.loadSplashAd();
      } else {
         this.goToMain();
      }

   }

   private void loadSplashAd() {
      this.adNative = AdManager.getSdk().createAdNative(this);
      // Asks for a 1080x1920 splash creative; the 3000 passed below is the load timeout in
      // milliseconds.
      AdSlot adSlot = (new AdSlot.Builder()).setCodeId(AppConfig.getSplashCodeId()).setImageAcceptedSize(1080, 1920).build();
      this.adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
         @Override
         public void onError(int code, String message) {
            Log.d("LauncherActivity", String.valueOf(message));
            LauncherActivity.this.goToMain();
         }

         @Override
         public void onSplashAdLoad(TTSplashAd ad) {
            Log.d("LauncherActivity", "\u5f00\u5c4f\u5e7f\u544a\u8bf7\u6c42\u6210\u529f");
            if (ad == null) {
               return;
            }

            View view = ad.getSplashView();
            // The ad view is attached only if there is a container to hold it and the screen is
            // not closing; otherwise startup moves straight on.
            if (view != null && LauncherActivity.this.mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
               LauncherActivity.this.mSplashContainer.removeAllViews();
               LauncherActivity.this.mSplashContainer.addView(view);
               LauncherActivity.this.mSplashContainer.setVisibility(View.VISIBLE);
               if (AppConfig.reviewMode) {
                  LauncherActivity.this.mSplashContainer.setClickable(false);
                  LauncherActivity.this.mSplashContainer.setEnabled(false);
                  view.setClickable(false);
                  view.setEnabled(false);
               }
            } else {
               LauncherActivity.this.goToMain();
            }

            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
               @Override
               public void onAdClicked(View view, int type) {
                  Log.d("LauncherActivity", "onAdClicked");
               }

               @Override
               public void onAdShow(View view, int type) {
                  Log.d("LauncherActivity", "onAdShow");
               }

               @Override
               public void onAdSkip() {
                  Log.d("LauncherActivity", "onAdSkip");
                  LauncherActivity.this.goToMain();
               }

               @Override
               public void onAdTimeOver() {
                  Log.d("LauncherActivity", "onAdTimeOver");
                  LauncherActivity.this.goToMain();
               }
            });
            // Type 4 is the interaction type for which a download listener is attached here; its
            // callbacks do nothing beyond setting a local flag.
            if (ad.getInteractionType() == 4) {
               ad.setDownloadListener(new TTAppDownloadListener() {
                  boolean started = false;

                  @Override
                  public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                     if (!this.started) {
                        this.started = true;
                     }

                  }

                  @Override
                  public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                  }

                  @Override
                  public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                  }

                  @Override
                  public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                  }

                  @Override
                  public void onInstalled(String fileName, String appName) {
                  }

                  @Override
                  public void onIdle() {
                  }
               });
            }

         }

         @Override
         public void onTimeout() {
            LauncherActivity.this.goToMain();
         }
      }, 3000);
   }

   /**
    * Both the config path and the review-mode path continue startup only after this one-second
    * delay.
    */
   private void scheduleStartup() {
      this.handler.postDelayed(() -> {
         this.continueStartup();
      }, 1000L);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_launcher;
   }

   @Override
   protected void initViews() {
      // already running and brought to front again
      if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
         this.finish();
      } else {
         AppConfig.launchCount = 0;
         AppConfig.splashStage = 0;
         if (AppConfig.reviewMode) {
            this.scheduleStartup();
         } else {
            this.fetchAdConfig();
         }

      }
   }

   @Override
   public void finish() {
      super.finish();
      // Passing 0, 0 turns off the exit animation when the splash closes.
      this.overridePendingTransition(0, 0);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Called ahead of super.onCreate because window features must be requested before any
      // content view is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onDestroy() {
      // A startup still waiting for its delay is dropped with the screen.
      this.handler.removeCallbacksAndMessages(null);
      if (this.mSplashContainer != null) {
         // Detaches the splash ad view so the container no longer holds it.
         this.mSplashContainer.removeAllViews();
      }

      super.onDestroy();
   }
}
