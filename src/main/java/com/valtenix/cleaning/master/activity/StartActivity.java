/*
 * Starts the app behind a privacy prompt. If PrivacyDialog.showPrivacy returns false,
 * LauncherActivity opens at once and this screen finishes. Otherwise the dialog buttons decide:
 * declining finishes, and accepting opens LauncherActivity and then finishes.
 */
package com.valtenix.cleaning.master.activity;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        if (!PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {
                // finish follows so that back navigation from the launcher does not return here.
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
            StartActivity.this.finish();
        }
    }
}
