/*
 * Shows the screenshots found in two storage locations as a four-column grid, lets the user pick
 * some or all of them, and deletes the picked files. initViews asks for the
 * MANAGE_EXTERNAL_STORAGE permission, and once it is granted loadScreenshots fills the adapter.
 * The adapter reports each selection change, which updates the all-check icon and the delete
 * button label. Pressing delete calls showInterstitialAd, and afterInterstitialAd opens a
 * confirmation dialog; confirming it starts a background thread that deletes the files and sends
 * every list change back to the UI thread. The adapter and its checkModels list are shared by the
 * UI thread and that worker.
 */
package com.valtenix.cleaning.master.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valtenix.cleaning.master.App
import com.valtenix.cleaning.master.R
import com.valtenix.cleaning.master.ViewIds
import com.valtenix.cleaning.master.adapter.ScreenshotAdapter
import com.valtenix.cleaning.master.base.BaseActivity
import com.valtenix.cleaning.master.entity.MediaModel
import com.valtenix.cleaning.master.util.FileSizeFormatter
import com.valtenix.cleaning.master.util.MediaUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * 手机截图清理页面，展示截图列表支持多选和删除
 */
class ScreenshotCleanupActivity : BaseActivity() {

    /**
     * Created in initViews. It must exist before updateButtons, the load callbacks or the nested
     * delete classes read it, or the lateinit access throws.
     */
    private lateinit var adapter: ScreenshotAdapter

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized here
     * to its minimum width and height.
     */
    private fun getScaledDrawable(resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(this, resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        return drawable
    }

    /**
     * With an empty list the delete label is reset to plain "删除", because the "删除N张" text from an
     * earlier selection would no longer apply. A non-empty list only re-enables the buttons and
     * leaves the label as it is.
     */
    private fun updateButtons() {
        if (adapter.getItemCount() > 0) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setEnabled(true)
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setEnabled(true)
        } else {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无手机截图", null, null, null)
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setEnabled(false)
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setText("删除")
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setEnabled(false)
        }
    }

    // Collects the media of both sources one after the other, then fills the list
    private fun loadScreenshots() {
        // One list is shared by both nested callbacks. The second location is loaded only inside
        // the first one's callback, so the adapter receives the combined list once, with the path
        // 1 items first. Each call builds a new list.
        val screenshots = ArrayList<MediaModel>()
        MediaUtils.loadMedia(this, App.getInstance().getScreenshotPath(1), true, object : MediaUtils.MediaLoadCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel>) {
                screenshots.addAll(mediaList)
                MediaUtils.loadMedia(this@ScreenshotCleanupActivity, App.getInstance().getScreenshotPath(2), true, object : MediaUtils.MediaLoadCallback {
                    override fun onLoaded(mediaList: ArrayList<MediaModel>) {
                        screenshots.addAll(mediaList)
                        adapter.setList(screenshots)
                        updateButtons()
                    }
                })
            }
        })
    }

    private fun showPermissionRationale() {
        // The empty view also serves as the permission notice. Its button opens the system page
        // where the storage permission can be granted.
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予访问存储权限，无法访问本地存储！", "", "去授权", object : View.OnClickListener {
            override fun onClick(view: View) {
                XXPermissions.startPermissionActivity(this@ScreenshotCleanupActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_screenshot_cleanup
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("手机截图")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // Starts empty and is filled only after the storage permission is held.
        adapter = ScreenshotAdapter(ArrayList())
        adapter.setOnSelectChangeListener(object : ScreenshotAdapter.ScreenshotSelectListener {
            // Example: three items totalling selectedSize bytes give the label "删除3张(" followed by
            // the formatted size and ")". A count of 0 disables the button.
            override fun onSelectChanged(allSelected: Boolean, selectedCount: Int, selectedSize: Long) {
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setSelected(allSelected)
                // Reads the state back from the view so the icon always matches the selected flag
                // that was just set.
                if (findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).isSelected()) {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setCompoundDrawables(null, getScaledDrawable(R.mipmap.ic_all_check_t), null, null)
                } else {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setCompoundDrawables(null, getScaledDrawable(R.mipmap.ic_all_check_f), null, null)
                }
                if (selectedCount > 0) {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setText("删除$selectedCount" + "张" + "(${FileSizeFormatter.format(selectedSize)})")
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setEnabled(true)
                } else {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setText("删除")
                    findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete).setEnabled(false)
                }
            }
        })

        findViewById<RecyclerView>(ViewIds.recycler_screenshot).setLayoutManager(GridLayoutManager(this, 4))
        findViewById<RecyclerView>(ViewIds.recycler_screenshot).setAdapter(adapter)
        (findViewById<RecyclerView>(ViewIds.recycler_screenshot).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)

        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                // Only one permission is requested, so allGranted is false only when that
                // permission is missing.
                if (allGranted) {
                    loadScreenshots()
                } else {
                    showPermissionRationale()
                }
            }

            override fun onDenied(permissions: List<String>, neverAsk: Boolean) {
                showPermissionRationale()
            }
        })

        loadInterstitialAd()
        loadBannerAd(findViewById<FrameLayout>(ViewIds.banner_container))
    }

    override fun checkStoragePermission() {
        super.checkStoragePermission()
        // Reloads only when the permission is now held; otherwise the screen keeps showing the
        // permission notice.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadScreenshots()
        }
    }

    override fun afterInterstitialAd() {
        // post runs the dialog on a later pass of the main thread's message loop instead of inside
        // this callback.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post(DeleteConfirmRunner(this))
    }

    private class DeleteConfirmRunner(private val activity: ScreenshotCleanupActivity) : Runnable {
        override fun run() {
            val builder = QMUIDialog.MessageDialogBuilder(activity)
            builder.setMessage("确定删除吗？")
            builder.addAction("取消", CancelDialogListener)
            builder.addAction("确定", ConfirmDeleteListener(activity))
            builder.show()
        }
    }

    private object CancelDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private class ConfirmDeleteListener(private val activity: ScreenshotCleanupActivity) : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            // The dialog is closed before the loading indicator appears, so the two are never on
            // screen together.
            dialog.dismiss()
            activity.showLoading("正在删除...")
            // File deletion runs off the main thread. Every view or adapter change it causes is
            // sent back with runOnUiThread.
            Thread(DeleteWorker(activity)).start()
        }
    }

    private class DeleteWorker(val activity: ScreenshotCleanupActivity) : Runnable {
        override fun run() {
            // Each file is deleted and then its removal from the grid is queued, so the grid
            // shrinks as the files go.
            val selectedItems = activity.adapter.checkModels
            for (media in selectedItems) {
                MediaUtils.deleteMediaFile(activity, media.path)
                activity.runOnUiThread(RemoveItemRunnable(activity, media))
            }
            // The selection is cleared before DeleteDoneRunnable is queued, so updateButtons and
            // the next delete press see it empty.
            activity.adapter.checkModels.clear()
            // runOnUiThread called from a worker thread queues work in order, so this runs after
            // every RemoveItemRunnable queued above it.
            activity.runOnUiThread(DeleteDoneRunnable(activity))
        }
    }

    private class RemoveItemRunnable(val activity: ScreenshotCleanupActivity, private val media: MediaModel) : Runnable {
        override fun run() {
            // Removes only this one model from the adapter.
            activity.adapter.remove(media)
        }
    }

    private class DeleteDoneRunnable(val activity: ScreenshotCleanupActivity) : Runnable {
        override fun run() {
            activity.hideLoading()
            activity.showSuccessTip(activity.findViewById<QMUITopBarLayout>(ViewIds.top_bar), "删除成功~")
            // The icon is set back to unchecked because the selection is empty after deletion.
            activity.findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setCompoundDrawables(null, activity.getScaledDrawable(R.mipmap.ic_all_check_f), null, null)
            activity.updateButtons()
        }
    }

    fun onBtnClick(v: View) {
        // Works out which button was pressed by comparing the view with the two button views.
        if (v == findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check)) {
            // Flips the selected state, then passes the new value to selectAll, which selects or
            // clears every item.
            findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).setSelected(!findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).isSelected())
            adapter.selectAll(findViewById<QMUIAlphaTextView>(ViewIds.qtv_all_check).isSelected())
        } else if (v == findViewById<QMUIAlphaTextView>(ViewIds.qtv_delete)) {
            // With nothing selected, a tip is shown and neither the ad nor the confirmation dialog
            // is started.
            if (adapter.checkModels.isEmpty()) {
                showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "未选择图片！")
            } else {
                showInterstitialAd()
            }
        }
    }
}
