/*
 * Tests the first-start consent flow. The consent dialog holds back the splash; agreeing starts
 * LauncherActivity and finishes the screen, and declining only finishes it. The choice is
 * remembered, so a second start within the same test skips the dialog. Robolectric resets app
 * state between tests, so the second test sees the dialog again.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.clickDialogText;
import static com.valtenix.cleaning.master.TestSupport.latestDialog;
import static com.valtenix.cleaning.master.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.valtenix.cleaning.master.activity.LauncherActivity;
import com.valtenix.cleaning.master.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First start: the consent dialog, then the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensTheSplashAndIsRemembered() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = latestDialog();
        assertTrue(consent.isShowing());
        // Nothing is started while the dialog awaits an answer.
        assertNull(nextStartedActivity());

        clickDialogText(consent, "同意");
        assertEquals(LauncherActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The second start goes straight on, with no dialog.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // latestDialog may still return the consent dialog shown earlier, so the check is that no
        // dialog is showing.
        assertFalse(latestDialog().isShowing());
        Intent next = nextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void decliningClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        clickDialogText(latestDialog(), "不同意");
        assertTrue(start.isFinishing());
        assertNull(nextStartedActivity());
    }
}
