/*
 * Static About screen. It sets the top bar title, wires the bar's back button to onBackPressed and
 * shows a fixed version string. Views are looked up through _$_findCachedViewById, which keeps
 * each findViewById result in a HashMap keyed by view id. The map is created on first use.
 */
package com.valtenix.cleaning.master.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;


import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tv_app_version = (TextView) _$_findCachedViewById(ViewIds.tv_app_version);
        // The version text is a fixed literal set in code and is not read from the package.
        tv_app_version.setText("V1.1");

    }


    /**
     * A null result is stored as well, but get cannot tell a stored null from an absent key. So an
     * id that is not in the layout is searched for again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
