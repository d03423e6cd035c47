/*
 * Feedback screen. The back button closes it, and the submit button shows a thank-you toast and
 * then closes it as well. This code reads no input fields and sends nothing. Views are found
 * through _$_findCachedViewById, which caches each lookup by id in a HashMap created on first use.
 */
package com.valtenix.cleaning.master.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).setTitle("给点建议");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The toast is shown before finish, and it stays on screen after the activity has
                // closed.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * A stored null cannot be told apart from an absent key, so an id that is not in the layout is
     * searched for again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }

        return view;
    }
}
