/*
 * Builds the personal settings screen. It has a titled top bar whose back button finishes the
 * activity, and a vertical RecyclerView of four settings icons drawn by MineIconAdapter. Tapping
 * an icon opens the matching page by its list position. Views are fetched through a per-activity
 * id-to-view cache.
 */
package com.valtenix.cleaning.master.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.adapter.MineIconAdapter;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class MineActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).setTitle("我的");
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.finish();
            }
        });
        // The icon order fixes the click mapping below: positions 0 to 3 are feedback, about us,
        // privacy policy and user agreement. Reordering this list means changing onItemClick to
        // match.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf((int) R.mipmap.icon_set_feedback));
        arrayList.add(Integer.valueOf((int) R.mipmap.icon_set_about_us));
        arrayList.add(Integer.valueOf((int) R.mipmap.icon_set_privacy_policy));
        arrayList.add(Integer.valueOf((int) R.mipmap.icon_set_user_agreement));
        BaseQuickAdapter<Integer, BaseViewHolder> mineIconAdapter = new MineIconAdapter(arrayList);
        mineIconAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Any position outside 0 to 3 does nothing.
                if (position == 0) {
                    AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                } else if (position == 1) {
                    AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                } else if (position == 2) {
                    // The privacy policy and the user agreement share PrivacyActivity: type 0
                    // loads the privacy page and type 1 loads the agreement.
                    PrivacyActivity.launcher.launch(MineActivity.this, 0);
                } else if (position == 3) {
                    PrivacyActivity.launcher.launch(MineActivity.this, 1);
                }
            }
        });
        // The cached RecyclerView gets a vertical linear layout manager before the adapter is
        // attached.
        RecyclerView recyclerView = (RecyclerView) getViewById(ViewIds.recycler_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) getViewById(ViewIds.recycler_mine)).setAdapter(mineIconAdapter);
    }

    // Looks a view up once and caches it by id.
    public View getViewById(int id) {
        // Same lazy cache as the home screen: a null lookup is stored, but since get then returns
        // null, it is retried on the next call.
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
