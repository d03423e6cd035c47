/*
 * Requests full storage access, loads the OpenCV library, and then either starts a
 * photo-similarity scan or shows groups that an earlier scan has already stored in ScanState. The
 * scan result arrives through LoadSimilarPhotosEvent, or directly when ScanState.status is 2. The
 * groups are bound to SimilarPhotosGroupAdapter, which reports the selected count and size back to
 * the delete button. Deleting runs in order: interstitial ad, then afterInterstitialAd, then a
 * confirmation dialog, then a background thread that removes the files, then a UI-thread refresh.
 */
package com.valtenix.cleaning.master.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.adapter.SimilarPhotosGroupAdapter;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.valtenix.cleaning.master.entity.event.LoadSimilarPhotosEvent;
import com.valtenix.cleaning.master.util.FileSizeFormatter;
import com.valtenix.cleaning.master.util.MediaUtils;
import com.valtenix.cleaning.master.util.ScanState;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public final class SimilarPhotosActivity extends BaseActivity {
    /**
     * Created in initViews and then shared by the selection listener, the delete thread and
     * showSimilarPhotos, so nothing may call showSimilarPhotos before initViews has run.
     */
    private SimilarPhotosGroupAdapter adapter;
    /**
     * Raw map from view id (autoboxed to Integer) to the view. It is created lazily on the first
     * findCachedView call.
     */
    private HashMap viewCache;

    /**
     * The adapter and its listeners are set up before the permission request, because a granted
     * callback can reach showSimilarPhotos, which needs the adapter.
     */
    @SuppressLint({ "SetTextI18n" })
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).setTitle("相似照片");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SimilarPhotosActivity.this.finish();
            }
        });

        // Group adapter.
        this.adapter = new SimilarPhotosGroupAdapter(new ArrayList());
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_similar_photos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Same id as the line above, so this second lookup returns the view that findCachedView
        // already cached.
        RecyclerView recyclerView2 = (RecyclerView) this.findCachedView(ViewIds.recycler_similar_photos);
        recyclerView2.setAdapter(this.adapter);
        // Receives the number of selected photos and their total size in bytes. For example, count
        // 3 gives "删除3张(" plus the formatted size plus ")" and enables the button, while count 0
        // restores the plain label and disables it.
        this.adapter.setOnSelectChangeListener(new SimilarPhotosGroupAdapter.GroupSelectListener() {
            @Override
            public final void onSelectChanged(int count, long size) {
                QMUIAlphaTextView deleteButton = (QMUIAlphaTextView) SimilarPhotosActivity.this.findCachedView(ViewIds.qtv_delete);
                if (count > 0) {
                    deleteButton.setText("删除" + count + "张(" + FileSizeFormatter.format(size) + ")");
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                }
            }
        });
        QMUIAlphaTextView deleteButton = (QMUIAlphaTextView) this.findCachedView(ViewIds.qtv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The deletion itself is not started here; it continues in afterInterstitialAd
                // below.
                SimilarPhotosActivity.this.showInterstitialAd();
            }
        });
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        // A partial grant (all is false) is handled the same way as a denial, so only a full grant
        // of MANAGE_EXTERNAL_STORAGE leads to loading OpenCV.
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    SimilarPhotosActivity.this.initOpenCvLoader();
                } else {
                    SimilarPhotosActivity.this.promptPermissionDialog();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean neverAskAgain) {
                SimilarPhotosActivity.this.promptPermissionDialog();
            }
        });
        this.loadInterstitialAd();
        this.loadBannerAd((FrameLayout) this.findCachedView(ViewIds.ad_container));
    }

    /**
     * initDebug returning true means the library is bundled, so the callback is invoked directly
     * and synchronously with SUCCESS. Otherwise, initialisation is requested asynchronously for
     * version "3.0.0", and the same callback runs later.
     */
    private final void initOpenCvLoader() {
        if (!OpenCVLoader.initDebug()) {
            System.out.println("Internal OpenCV library not found. Using OpenCV manger for initialization");
            OpenCVLoader.initAsync("3.0.0", this, this.loaderCallback);
        } else {
            System.out.println("OpenCV library found inside package. Using it!");
            this.loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Runs the base check first, then repeats the grant test, so the permission dialog keeps
     * returning until access is granted or the user cancels.
     */
    @Override
    protected void checkStoragePermission() {
        super.checkStoragePermission();
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            this.initOpenCvLoader();
        } else {
            this.promptPermissionDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by a back press or an outside touch, so the user must choose.
     * "取消" closes the whole activity, while "去授权" opens the system permission page for
     * MANAGE_EXTERNAL_STORAGE.
     */
    private final void promptPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.setMessage("未授予访问存储权限，无法访问本地照片！是否去授权？");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                SimilarPhotosActivity.this.finish();
            }
        });
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(SimilarPhotosActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
        builder.show();
    }

    @Override
    protected void afterInterstitialAd() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SimilarPhotosActivity.this);
                builder.setMessage("确定删除吗？");
                builder.addAction("取消", DismissDialogListener.instance);
                builder.addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public final void onClick(QMUIDialog dialog, int index) {
                        // Close dialog.
                        dialog.dismiss();
                        // Show loading message.
                        SimilarPhotosActivity.this.showLoading("删除中...");

                        // Start a new thread for removing images.
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // Delete images one by one.
                                for (MediaModel model : SimilarPhotosActivity.this.adapter.getSelectedItems()) {
                                    MediaUtils.deleteMediaFile(SimilarPhotosActivity.this, model.getPath());
                                }

                                // View updates must go back to the UI thread once every selected
                                // file has been processed.
                                SimilarPhotosActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Hide loading message dialog.
                                        SimilarPhotosActivity.this.hideLoading();
                                        // Groups left with no photos are dropped, then the button
                                        // is reset to its disabled zero-selection state.
                                        SimilarPhotosActivity.this.adapter.removeEmptyGroups();
                                        TextView deleteText = (QMUIAlphaTextView) SimilarPhotosActivity.this.findCachedView(ViewIds.qtv_delete);
                                        deleteText.setText("删除");
                                        QMUIAlphaTextView deleteButton = (QMUIAlphaTextView) SimilarPhotosActivity.this.findCachedView(ViewIds.qtv_delete);
                                        deleteButton.setEnabled(false);
                                        TextView emptyView = (TextView) SimilarPhotosActivity.this.findCachedView(ViewIds.tv_empty);
                                        // The empty text shows only when no group remains.
                                        emptyView.setVisibility(SimilarPhotosActivity.this.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                    }
                                });
                            }
                        }).start();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Hides the scan progress layout, shows the result layout, and hands the shared
     * ScanState.groups list to the adapter. The empty text becomes visible when that list produces
     * zero items.
     */
    private final void showSimilarPhotos() {
        LinearLayout scanLayout = (LinearLayout) this.findCachedView(ViewIds.ll_scan);
        scanLayout.setVisibility(View.GONE);
        LinearLayout similarLayout = (LinearLayout) this.findCachedView(ViewIds.ll_similar_photos);
        similarLayout.setVisibility(View.VISIBLE);
        this.adapter.setList(ScanState.groups);
        TextView emptyView = (TextView) this.findCachedView(ViewIds.tv_empty);
        emptyView.setVisibility(this.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_similar_photos;
    }

    /**
     * Delivered on the main thread; any exception from showing the results is printed and
     * swallowed instead of propagating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doLoadSimilarPhotosEvent(LoadSimilarPhotosEvent event) {
        try {
            this.showSimilarPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On SUCCESS with status 0, a scan is started and the method returns. If startScan throws,
     * status is reset to 0 and the groups are cleared, so a later load can start a fresh scan.
     * Status 2 shows the stored groups at once, and any other status does nothing here.
     * Non-success codes go to BaseLoaderCallback's own handling.
     */
    private final BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    System.out.println("OpenCV loaded successfully");
                    if (ScanState.status == 0) {
                        try {
                            ScanState.startScan(SimilarPhotosActivity.this);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ScanState.status = 0;
                            ScanState.groups.clear();
                        }

                        break;
                    } else if (ScanState.status == 2) {
                        System.out.println("loadSimilarPhotosStatus successfully");
                        SimilarPhotosActivity.this.showSimilarPhotos();
                    }

                    break;
                default:
                    super.onManagerConnected(status);
            }

        }
    };

    /**
     * A null result from findViewById is stored too, but get then returns null again, so a missing
     * id is looked up on every call rather than served from the cache.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
