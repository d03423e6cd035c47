// Stand-in for the ad SDK (not served): a loaded express (banner) ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();

    void destroy();
}
