/*
 * Lets the user preview a list of videos handed over in the intent, then compresses them one after
 * another with FFmpeg. initViews reads the "vids" extra, fills the horizontal list and loads the
 * first video, while bindListeners wires playback, seeking and the two radio groups that set
 * pixelScale and qualityScale. Tapping save shows an interstitial ad, and afterInterstitialAd
 * locks the options and starts the first run at compressIndex. Each run reports back through the
 * CompressListener callbacks, which update the row and counters and start the next video until
 * every video has a result, then show a summary dialog.
 */
package com.valtenix.cleaning.master.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.valtenix.cleaning.master.App
import com.valtenix.cleaning.master.R
import com.valtenix.cleaning.master.adapter.VideoAdapter
import com.valtenix.cleaning.master.base.BaseActivity
import com.valtenix.cleaning.master.entity.MediaModel
import com.valtenix.cleaning.master.entity.RxFFmpegMediaInfo
import com.valtenix.cleaning.master.util.ProgressNotifier
import com.valtenix.cleaning.master.util.VideoCompressor
import com.valtenix.cleaning.master.util.formatDuration
import com.valtenix.cleaning.master.util.showError
import com.valtenix.cleaning.master.util.showSuccess
import com.valtenix.cleaning.master.util.timestamp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import kotlinx.android.synthetic.main.activity_compress_vid.*

import org.jetbrains.anko.startActivity

class CompressVidActivity : BaseActivity(), VideoCompressor.CompressListener {

    /**
     * Filled only in initViews from the intent extra; compressIndex points into it.
     */
    private val videos = arrayListOf<MediaModel>()
    private lateinit var adapter: VideoAdapter
    /**
     * True while the user drags the seek bar, so the ticker does not move the thumb under the
     * finger.
     */
    private var seeking = false
    /**
     * Set in afterInterstitialAd and cleared in showResultDialog; while true, back asks for
     * confirmation.
     */
    private var compressing = false
    private var compressIndex = 0
    /**
     * Multiplier on width and height in the scale filter, chosen in rg_pixel.
     */
    private var pixelScale = 1F
    /**
     * Multiplier on both the source bit rate and frame rate, chosen in rg_quality; for example 30
     * fps at 0.8 gives 24.0.
     */
    private var qualityScale = 0.9F
    /**
     * Replaced for every video, so it always holds the latest run's subscriber.
     */
    private var compressor: VideoCompressor? = null
    /**
     * successCount plus failureCount reaching videos.size is what ends the queue.
     */
    private var successCount = 0
    private var failureCount = 0

    companion object {
        fun start(context: Context, pics: ArrayList<MediaModel>) {
            // The key "vids" must match the one initViews reads.
            context.startActivity<CompressVidActivity>("vids" to pics)
        }
    }

    private val progressHandler = ProgressHandler()

    /**
     * Bound to the main looper so handleMessage may touch views.
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private val tickRunnable = Runnable { tick() }

        // Each message samples the playback position and, while playing, posts another tick 50 ms
        // later; once playback stops the loop ends by itself and resets the play icon.
        override fun handleMessage(msg: Message) {
            if (video_view.isPlaying) {
                if (!seeking) {
                    sb_video.progress = video_view.currentPosition
                }
                // 递归执行，实时更新进度条
                postDelayed(tickRunnable, 50)
            } else {
                ib_play.setImageResource(R.mipmap.ic_video_play)
            }
        }

        /**
         * 给自己发一个msg，开始更新进度条，之后每隔50毫秒更新一次
         */
        fun tick() {
            sendEmptyMessage(0)
        }
    }


    private fun bindListeners() {
        video_view.apply {
            setOnPreparedListener {
                // The seek bar range is in milliseconds, the same unit as currentPosition and
                // seekTo.
                sb_video.max = it.duration
                tv_video_time_end.text = formatDuration(it.duration)
            }
            setOnCompletionListener {
                ib_play.setImageResource(R.mipmap.ic_video_play)
                // Rewinds to 100 ms, the same start point loadVideo and onResume use.
                seekTo(100)
                sb_video.progress = 0
            }
        }

        ib_play.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ib_play.setImageResource(R.mipmap.ic_video_play)
            } else {
                video_view.start()
                ib_play.setImageResource(R.mipmap.ic_video_pause)
                progressHandler.tick()
            }
        }

        sb_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Fires for ticker updates as well as drags, so the start label follows playback.
                tv_video_time_start.text = formatDuration(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Playback only jumps once the drag ends.
                video_view.seekTo(sb_video.progress)
            }
        })

        // IDs not listed leave the previous scale in place.
        rg_pixel.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_pixel1 -> pixelScale = 1F
                R.id.rb_pixel2 -> pixelScale = 0.8F
                R.id.rb_pixel3 -> pixelScale = 0.6F
                R.id.rb_pixel4 -> pixelScale = 0.4F
            }
        }

        rg_quality.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_quality1 -> qualityScale = 0.9F
                R.id.rb_quality2 -> qualityScale = 0.8F
                R.id.rb_quality3 -> qualityScale = 0.6F
                R.id.rb_quality4 -> qualityScale = 0.4F
            }
        }

        qib_save.setOnClickListener {
            // Compression starts in afterInterstitialAd, not here.
            showInterstitialAd()
        }
    }

    /**
     * position comes from a list tap or is 0 at startup, so it must be within videos.
     */
    private fun loadVideo(position: Int) {
        if (video_view.isPlaying) {
            video_view.pause()
        }
        video_view.setVideoPath(videos[position].path)
        video_view.seekTo(100)
        sb_video.progress = 0
    }

    override fun doOnBackPressed() {
        if (compressing) {
            QMUIDialog.MessageDialogBuilder(this).apply {
                setMessage("正在压缩视频，确定要退出吗？")
                addAction("取消") { dialog, _ -> dialog.dismiss() }
                addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
            }.show()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_vid
    }

    override fun initViews() {
        qtb_top.apply {
            setTitle("视频压缩")
            addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        }
        videos.apply {
            // A missing extra, a non-list, or a list with no MediaModel items closes the screen
            // with a toast, and return skips the rest of setup.
            val extra = intent.getSerializableExtra("vids")
            if (extra != null && extra is ArrayList<*>) {
                extra.forEach {
                    if (it is MediaModel) {
                        add(it)
                    }
                }
                if (this.isEmpty()) {
                    Toast.makeText(this@CompressVidActivity, "视频错误！", Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
            } else {
                Toast.makeText(this@CompressVidActivity, "视频错误！", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }
        adapter = VideoAdapter(videos).apply {
            setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                // 预览选中的视频
                loadVideo(position)
            }
        }
        recycler_compress_vid.apply {
            layoutManager = LinearLayoutManager(this@CompressVidActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@CompressVidActivity.adapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        bindListeners()
        loadVideo(0)
        loadInterstitialAd()
        loadBannerAd(fl_ad_bottom_compress)
    }

    override fun onProgress(progress: Int) {
        ProgressNotifier.notifyProgress(this, progress)
        // A progress of 0 updates the notification only, not the row.
        if (progress > 0) {
            adapter.updateProgress(compressIndex, progress)
        }
    }

    override fun afterInterstitialAd() {
        // Posted through a view so the UI changes run on the main thread.
        qtb_top.post {
            qib_save.isEnabled = false
            for (i in 0 until rg_pixel.childCount) {
                val child = rg_pixel.getChildAt(i)
                with(child) {
                    isEnabled = false
                    // Assumes every child of the group is a RadioButton; the checked one gets its
                    // own background after being disabled.
                    if ((this as RadioButton).isChecked) {
                        setBackgroundResource(R.drawable.bg_rb_compress_enabled)
                    }
                }
            }
            for (i in 0 until rg_quality.childCount) {
                val child = rg_quality.getChildAt(i)
                with(child) {
                    isEnabled = false
                    if ((this as RadioButton).isChecked) {
                        setBackgroundResource(R.drawable.bg_rb_compress_enabled)
                    }
                }
            }
            compressing = true
            startCompress(videos[compressIndex].path)
        }
    }

    override fun cancel() {
        ProgressNotifier.cancel(this)
    }

    override fun onError(msg: String?, path: String?) {
        showError(path)
        // -100 marks the row as failed, and onSuccess uses 100 for done.
        adapter.updateProgress(compressIndex, -100)
        failureCount++
        if (successCount + failureCount == videos.size) {
            showResultDialog()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                startCompress(videos[compressIndex].path)
            }
        }
    }

    override fun onSuccess(path: String?) {
        showSuccess(path)
        adapter.updateProgress(compressIndex, 100)
        successCount++
        if (successCount + failureCount == videos.size) {
            showResultDialog()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                startCompress(videos[compressIndex].path)
            }
        }
    }

    private fun startCompress(path: String) {
        //使用ffmpeg库，进行视频压缩，通过修改分辨率，帧率和比特率，来达到对视频的压缩效果
        //这里进行压缩分辨率和比特率
        //先查看一下视频信息
        val mediaInformation = RxFFmpegMediaInfo(path)
        mediaInformation.print()
        // The timestamp name gives each run its own file in the app's movies folder.
        val tempPath = App.getInstance().appMoviesPath + "/" + timestamp() + ".mp4"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(path)
        commandList.append("-vf")
        // Halving, truncating and doubling keeps the sizes even: 1081 wide at 0.6 gives 648.6/2 =
        // 324.3, truncated to 324, doubled to 648.
        commandList.append("scale=trunc(iw*$pixelScale/2)*2:trunc(ih*$pixelScale/2)*2")
        commandList.append("-b")
        // The product is a float, so a bit rate of 2000 at 0.8 becomes "1600.0 k".
        commandList.append("${mediaInformation.bitRate * qualityScale} k")
        commandList.append("-r")
        commandList.append((mediaInformation.frameRate * qualityScale).toString())
        commandList.append(tempPath)
        // Anything thrown while building or subscribing goes to onError with the planned output
        // path, so the queue still moves on.
        try {
            // The compressor receives the ffmpeg events and relays them to this activity through
            // listener, naming outputPath in its results.
            compressor = VideoCompressor(this)
            compressor?.listener = this
            compressor?.outputPath = tempPath
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commandList.build())
                    .subscribe(compressor)
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e.message, tempPath)
        }
    }

    private fun showResultDialog() {
        // Clearing the flag lets back leave without confirmation.
        compressing = false
        QMUIDialog.MessageDialogBuilder(this).apply {
            setMessage("压缩结束，${successCount}个压缩成功，${failureCount}压缩失败!")
            addAction("确定") { dialog, _ -> dialog.dismiss() }
        }.setCancelable(false).setCanceledOnTouchOutside(false).show()
    }

    override fun onDestroy() {
        // Stops the latest ffmpeg subscription if one was started.
        compressor?.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            // Saves the position so onResume can seek back to it.
            sb_video.progress = video_view.currentPosition
            video_view.pause()
            ib_play.setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    override fun onResume() {
        // Progress 0 means the video is at its start, so it uses the same 100 ms point as
        // loadVideo.
        if (sb_video.progress == 0) {
            video_view.seekTo(100)
        } else {
            video_view.seekTo(sb_video.progress)
        }
        super.onResume()
    }
}
