/*
 * Shows one bundled HTML document in a WebView, chosen by the int "type" extra. A value of 0, or
 * no extra, gives the privacy policy, 2 gives the purchase notes, and any other value gives the
 * user agreement; the top bar title matches the page. PrivacyLauncher, reached through the static
 * launcher field or launchPrivacyPage, starts the screen with that extra. After each page finishes
 * loading, three scripts pass the company name, the app name and a fixed contact string to page
 * functions, and each script's result is ignored.
 */
package com.valtenix.cleaning.master.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {

    public static final PrivacyLauncher launcher = new PrivacyLauncher(null);

    public static final class PrivacyLauncher {
        private PrivacyLauncher() {
        }

        /**
         * Takes an unused Kotlin marker argument and only delegates to the private constructor;
         * the static field builds the launcher this way with null.
         */
        public PrivacyLauncher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void launch(Context context, int type) {
            // A null context makes launch a no-op, so no activity is started.
            if (context == null) {
                return;
            }
            // The type value travels as the "type" extra that initViews reads.
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(type))});
        }
    }

    public static final void launchPrivacyPage(Context context, int type) {
        launcher.launch(context, type);
    }

    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        int intExtra = getIntent().getIntExtra("type", 0);
        WebView webView = (WebView) getViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the evaluateJavascript calls in onPageFinished to run the
        // page's functions.
        settings.setJavaScriptEnabled(true);
        WebView webView2 = (WebView) getViewById(ViewIds.webView);
        // The client is set before any loadUrl call, so onPageFinished also fires for the first
        // page load.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((WebView) PrivacyActivity.this.getViewById(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", CompanyScriptCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.getViewById(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", AppNameScriptCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.getViewById(ViewIds.webView)).evaluateJavascript("setQQ('service@support.example')", ContactScriptCallback.INSTANCE);
            }
        });
        // Example: type 2 passes the first test and matches the second, loading vip.html. Type 1
        // or 5 falls through to the user agreement. Type 0 skips both branches and loads the
        // privacy policy.
        if (intExtra != 0) {
            if (intExtra != 2) {
                ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).setTitle("用户协议");
                ((WebView) getViewById(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
                return;
            }
            ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).setTitle("购买须知");
            ((WebView) getViewById(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            return;
        }
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).setTitle("隐私政策");
        ((WebView) getViewById(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
    }

    // Looks a view up once and caches it by id.
    public View getViewById(int id) {
        // Lazily built id-to-view cache; a null lookup is stored but retried on later calls, since
        // get returns null again.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
