/*
 * Drives the home screen. initViews plays a fade transition and adds a top-bar button that opens
 * MineActivity. Unless AppConfig disables ads, it then shows a banner and asks for the storage
 * permission group. onBtnClick sends taps on the feature buttons to the media picker (type 1 or 2)
 * or to the large-file, similar-photo and screenshot screens. Views come from a lazily built
 * id-to-view cache, and the banner singleton is destroyed in onDestroy.
 */
package com.valtenix.cleaning.master.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.ad.AdManager;
import com.valtenix.cleaning.master.ad.AppConfig;
import com.valtenix.cleaning.master.ad.BannerAdManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.hjq.permissions.Permission;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class MainActivity extends BaseActivity {

    private HashMap viewCache;

    /**
     * Gives the anonymous permission callback the context field inherited from BaseActivity, which
     * the callback hands to the ad SDK.
     */
    public static final Context getActivityContext(MainActivity activity) {
        return activity.context;
    }

    /**
     * Static bridge so the anonymous permission callback can call the storage hook.
     */
    public static final void resumeAfterPermission(MainActivity activity) {
        activity.checkStoragePermission();
    }

    private final void initTopBar() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_main_mine, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
            }
        });
    }

    private final void requestStoragePermissions() {
        // When ads are disabled the method returns here, so neither the banner nor the storage
        // permission request happens.
        if (AppConfig.adsDisabled) {
            return;
        }
        // First points the banner singleton at this activity with auto-show off. The second
        // getInstance call binds the activity again and explicitly shows the banner inside
        // banner_container.
        BannerAdManager bannerAdManager = BannerAdManager.getInstance();
        bannerAdManager.setActivity(this);
        bannerAdManager.setAutoShow(false);
        BannerAdManager bannerAdManager2 = BannerAdManager.getInstance();
        bannerAdManager2.setActivity(this);
        bannerAdManager2.showBanner((FrameLayout) findCachedViewById(ViewIds.banner_container));
        // Asks for every permission in the storage group; Arrays.copyOf passes a fresh copy of the
        // group array as the varargs list.
        XXPermissions permissionRequest = XXPermissions.with(this);
        String[] permissions = Permission.Group.STORAGE;
        permissionRequest.permission(Arrays.copyOf(permissions, permissions.length));
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public final void onGranted(List<String> list, boolean all) {
                // The all flag is never checked, so both steps run on any grant the library
                // reports: first the inherited storage hook, then the SDK's own request using this
                // activity's context.
                MainActivity.resumeAfterPermission(MainActivity.this);
                AdManager.getSdk().requestPermissionIfNecessary(MainActivity.getActivityContext(MainActivity.this));
            }

            @Override
            public void onDenied(List<String> list, boolean permanent) {
                OnPermissionCallback.super.onDenied(list, permanent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initTopBar();
        requestStoragePermissions();
    }

    // Looks a view up once and caches it by id.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // findViewById may return null for an id that is not in this layout. That null is stored,
        // but get then returns null again, so such ids are looked up anew on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Both type-1 buttons launch the picker with type 1 and the type-2 button launches it with
     * type 2, all through the shared start call at the end. The other three buttons start their
     * screens and return early.
     */
    public final void onBtnClick(View v) {
        PickerMediaActivity.Companion launcher;
        int type;
        if (v == findCachedViewById(ViewIds.btn_picker_type1) || v == findCachedViewById(ViewIds.btn_picker_type1_secondary)) {
            launcher = PickerMediaActivity.Companion;
            type = 1;
        } else if (v == findCachedViewById(ViewIds.btn_large_file)) {
            AnkoInternals.internalStartActivity(this, LargeFileCleanupActivity.class, new Pair[0]);
            return;
        } else if (v == findCachedViewById(ViewIds.btn_picker_type2)) {
            launcher = PickerMediaActivity.Companion;
            type = 2;
        } else if (v == findCachedViewById(ViewIds.btn_similar_photos)) {
            AnkoInternals.internalStartActivity(this, SimilarPhotosActivity.class, new Pair[0]);
            return;
        } else if (v != findCachedViewById(ViewIds.btn_screenshot_cleanup)) {
            return;
        } else {
            AnkoInternals.internalStartActivity(this, ScreenshotCleanupActivity.class, new Pair[0]);
            return;
        }
        launcher.start(this, type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared banner after the base class has done its own teardown.
        BannerAdManager.getInstance().destroy();
    }
}
