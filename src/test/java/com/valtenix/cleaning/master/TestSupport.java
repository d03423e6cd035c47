/*
 * Static helpers shared by the Robolectric screen tests. waitUntil drives the main looper while
 * background work runs, and setAllFilesAccess sets the storage permission before a screen is
 * built. The remaining helpers read the app, the started intents and the latest dialog, and search
 * view trees for text to read or click.
 */
package com.valtenix.cleaning.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: waiting for background work, dialogs, started screens. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (its clock advancing) until the condition holds, for at most a minute. */
    public static void waitUntil(BooleanSupplier condition) {
        // The one-minute limit is measured on the wall clock, not on the looper's clock.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 50 ms so delayed posts fire, then sleeps 10 ms so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs any work posted in the same round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All-files access (MANAGE_EXTERNAL_STORAGE) granted or denied. Environment.isExternalStorageManager()
     * reads the first external dir, which Robolectric lists only once one is added.
     */
    public static void setAllFilesAccess(boolean granted) {
        ShadowEnvironment.addExternalDir("primary");
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // Denial uses MODE_ERRORED; the mode is keyed to this process's uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static Intent nextStartedActivity() {
        // Each call removes one intent from the queue and gives null once it is empty, so tests
        // call it to drain stale intents too.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Dialog latestDialog() {
        // The last dialog shown, which may already be closed, or null if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view showing exactly this text in the dialog (a QMUIDialog action). */
    public static void clickDialogText(Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            // The failure message lists every text in the dialog, to show what was there.
            throw new AssertionError("no '" + text + "' in " + texts(dialog.getWindow().getDecorView()));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects texts depth first in child order; a null text becomes "null" through
     * String.valueOf.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    private static View findText(View view, String text) {
        // The match is exact and case-sensitive; the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
