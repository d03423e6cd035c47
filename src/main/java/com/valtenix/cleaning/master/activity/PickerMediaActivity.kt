/*
 * Lets the user pick local images or videos and then hands the checked items to a compression
 * screen. The "type" extra picks the mode once in initViews. That mode sets the title, which
 * MediaUtils loader runs, the empty-view text and which compression activity proceedToCompress
 * opens. initViews asks for MANAGE_EXTERNAL_STORAGE. On a full grant the loader fills the adapter
 * and updateEmptyView shows or hides the empty view; otherwise the empty view shows a prompt whose
 * button opens the permission settings. All view lookups go through findViewCached, which stores
 * each findViewById result by id.
 */
package com.valtenix.cleaning.master.activity

import android.Manifest
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valtenix.cleaning.master.R
import com.valtenix.cleaning.master.ViewIds
import com.valtenix.cleaning.master.adapter.PickerMediaAdapter
import com.valtenix.cleaning.master.base.BaseActivity
import com.valtenix.cleaning.master.entity.MediaModel
import com.valtenix.cleaning.master.util.MediaUtils
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity

/**
 * 选择图片和视频
 */
class PickerMediaActivity : BaseActivity() {
    private lateinit var adapter: PickerMediaAdapter
    /**
     * 1 means images; any other value selects videos, the same test used in initViews,
     * checkStoragePermission and proceedToCompress.
     */
    private var type = 1
    private var typeName = "图片"

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun initViews() {

        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout)
                .let {
                    it
                        .addLeftBackImageButton()
                        .setOnClickListener {
                            finish()
                        }
                    it
                        .addRightTextButton("下一步", R.id.top_bar_right_text)
                        .setOnClickListener {
                            proceedToCompress()
                        }
                }


        // Read before the title is set and before any load, so typeName and the loader branch both
        // see the passed mode; a missing extra keeps 1.
        type = intent.getIntExtra("type", type)
        if (type != 1) {
            typeName = "视频"
        }
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout)
                .let {
                    it.setTitle(typeName)

                }

        // Starts empty; each loader callback replaces the whole list once media arrive.
        adapter = PickerMediaAdapter(ArrayList())

        (findViewCached(ViewIds.recycler_picker_media) as RecyclerView)
                .let {
                    // Four thumbnails per row.
                    it.layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
                }
        (findViewCached(ViewIds.recycler_picker_media) as RecyclerView)
                .let {
                    it.adapter = adapter
                }

        ((findViewCached(ViewIds.recycler_picker_media) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

        // Loading only starts from the callback, so nothing is listed until the request has an
        // answer.
        val permissionHelper = XXPermissions.with(this)
        permissionHelper.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        permissionHelper.request(object : OnPermissionCallback {
                override fun onGranted(granted: MutableList<String>?, all: Boolean) {
                    // all is false when only part of the request was granted, and that case shows
                    // the same prompt as a denial.
                    if (all) {
                        if (type == 1) {
                            loadImages()
                        } else {
                            loadVideos()
                        }
                    } else {
                        showStoragePermissionPrompt()
                    }
                }

                override fun onDenied(denied: MutableList<String>?, never: Boolean) {
                    showStoragePermissionPrompt()
                }

            })

        // Runs right after the request is started, without waiting for the permission result.
        this.loadInterstitialAd()

    }

    /**
     * When the permission is already held, shows a loading indicator and reloads the current type;
     * when it is not, only the base behaviour runs.
     */
    override fun checkStoragePermission() {
        super.checkStoragePermission()

        if (XXPermissions.isGranted(this,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(true,"正在加载...",null,null,null)
            if (type == 1) {
                loadImages()
            } else {
                loadVideos()
            }
        }

    }

    /**
     * 获取图片
     */
    private fun loadImages() {
        MediaUtils.loadImages(
                this,
                object : MediaUtils.MediaLoadCallback {
                    // Replaces the adapter contents, then updates the empty view from the new item
                    // count.
                    override fun onLoaded(medias: ArrayList<MediaModel>) {
                        adapter.setList(medias)
                        updateEmptyView()
                    }
                })
    }

    /**
     * 获取视频
     */
    private fun loadVideos() {
        MediaUtils.loadVideos(
                this,
                object : MediaUtils.MediaLoadCallback {
                    override fun onLoaded(medias: ArrayList<MediaModel>) {
                        adapter.setList(medias)
                        updateEmptyView()
                    }
                })
    }

    private fun updateEmptyView(){
        // An empty result shows a message naming the type; for type 2 it names videos.
        if (adapter.itemCount > 0){
            (findViewCached(ViewIds.empty_view) as QMUIEmptyView).hide()
        }else{
            (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(false,"暂无${typeName}",null,null,null)
        }
    }

    /**
     * The button takes the user to the permission settings page for MANAGE_EXTERNAL_STORAGE.
     */
    private fun showStoragePermissionPrompt(){

        (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(
                        false,
                        "未授予访问存储权限，无法访问本地${typeName}！", // 主标题
                        "", // 副标题
                        "去授权", // 按钮文字
                        View.OnClickListener { // 点击事件
                            // 跳转到权限设置页面
                            XXPermissions.startPermissionActivity(
                                    this@PickerMediaActivity,
                                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                            )
                        })
    }

    private fun proceedToCompress() {
        // checkModels holds the current selection; with nothing selected a tip names the media
        // type and the screen stays open.
        if (adapter.checkModels.isEmpty()) {
            this.showTip(findViewCached(ViewIds.top_bar) as QMUITopBarLayout, "请选择${typeName}")
            return
        }
        if (type == 1) {
            CompressPicActivity.companion.start(this@PickerMediaActivity, adapter.checkModels)
        } else {
            CompressVidActivity.start(this@PickerMediaActivity, adapter.checkModels)

        }
        // Runs only after a compression screen was started, removing the picker from the back
        // stack.
        finish()
    }

    fun findViewCached(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null and a missing key both come back as null, so an id that was not found is
        // looked up again on each call.
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById<View>(i)
            viewCache!![i] = view
        }
        return view
    }

    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        /**
         * @param type 图片或视频类型 1图片 2视频
         */
        fun start(context: Context, type: Int) {
            // Passes the mode as the "type" extra that initViews reads.
            context.startActivity<PickerMediaActivity>("type" to type)
        }
    }
}
