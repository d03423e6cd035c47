/*
 * Robolectric tests for the settings pages. One test follows the home screen's top-bar image to
 * the settings list and clicks its four rows. The others build each page directly: the feedback
 * submit, the about page's version text, and the web page screen. On that screen the "type" extra
 * picks an asset HTML file and a title, and script runs on the page once it has finished loading.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.app;
import static com.valtenix.cleaning.master.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valtenix.cleaning.master.activity.AboutUsActivity;
import com.valtenix.cleaning.master.activity.FeedbackActivity;
import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.MineActivity;
import com.valtenix.cleaning.master.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The settings list reached from the home screen, and its four pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void homeOpensTheListAndEachRowOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStartedActivity() != null) {
            // drop whatever the home screen started on its own
        }
        // The right image in the home screen's top bar opens the settings list.
        main.findViewById(R.id.top_bar_right_image).performClick();
        Intent toMine = nextStartedActivity();
        assertEquals(MineActivity.class.getName(), toMine.getComponent().getClassName());

        MineActivity mine = Robolectric.buildActivity(MineActivity.class, toMine).setup().get();
        // Idling lets the list lay out its rows, so the holders at positions 0 to 3 exist.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = mine.findViewById(R.id.recycler_mine);
        Class<?>[] pages = {FeedbackActivity.class, AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < 4; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = nextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // The last two rows both open the web page screen and are told apart by type 0 and
            // type 1.
            if (i >= 2) {
                assertEquals(i - 2, next.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        // Submitting with nothing typed still gets a thank-you toast and closes the page.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.1", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }

    @Test
    public void eachTypeLoadsItsPageAndFillsIt() throws Exception {
        // null stands for no extra at all, which must load the same page and title as type 0.
        Integer[] types = {null, 0, 1, 2};
        String[] pages = {"privacy_policy", "privacy_policy", "user_agreement", "vip"};
        String[] titles = {"隐私政策", "隐私政策", "用户协议", "购买须知"};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(app(), PrivacyActivity.class);
            if (types[i] != null) {
                intent.putExtra("type", types[i].intValue());
            }
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.webView);
            String url = "file:///android_asset/" + pages[i] + ".html";
            // The shadow WebView records the URL instead of loading it, so the asset name is
            // checked here.
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            QMUITopBarLayout bar = page.findViewById(R.id.top_bar);
            assertEquals(titles[i], bar.getTitleView().getText().toString());

            // Because nothing loads, onPageFinished is called by hand on the page's WebViewClient;
            // the page must then evaluate script that starts with a setQQ call.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("setQQ('"));
            try (InputStream in = app().getAssets().open(pages[i] + ".html")) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Each asset file must declare the three functions by name, so a missing one fails
                // with the page name in the message.
                for (String fn : new String[] {"setCompany(", "textModify(", "setQQ("}) {
                    assertTrue(pages[i] + " lacks " + fn, html.contains("function " + fn));
                }
            }
        }
    }
}
