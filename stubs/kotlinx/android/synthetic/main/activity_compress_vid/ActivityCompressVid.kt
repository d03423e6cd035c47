// Stand-in for the Kotlin Android Extensions synthetic view accessors of activity_compress_vid (not served): plain findViewById lookups.
package kotlinx.android.synthetic.main.activity_compress_vid

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valtenix.cleaning.master.R

// Activity.findViewById is marked @Nullable in the android-all jar, hence the !! (a missing view fails here).

val Activity.video_view: VideoView
    get() = findViewById<VideoView>(R.id.video_view)!!

/**
 * Each accessor in this file calls findViewById again on every access, whereas the real synthetic
 * accessors cache the view per activity.
 */
val Activity.sb_video: SeekBar
    get() = findViewById<SeekBar>(R.id.sb_video)!!

val Activity.ib_play: ImageButton
    get() = findViewById<ImageButton>(R.id.ib_play)!!

val Activity.tv_video_time_start: TextView
    get() = findViewById<TextView>(R.id.tv_video_time_start)!!

val Activity.tv_video_time_end: TextView
    get() = findViewById<TextView>(R.id.tv_video_time_end)!!

val Activity.rg_pixel: RadioGroup
    get() = findViewById<RadioGroup>(R.id.rg_pixel)!!

val Activity.rg_quality: RadioGroup
    get() = findViewById<RadioGroup>(R.id.rg_quality)!!

val Activity.qib_save: QMUIAlphaImageButton
    get() = findViewById<QMUIAlphaImageButton>(R.id.qib_save)!!

val Activity.qtb_top: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.qtb_top)!!

val Activity.recycler_compress_vid: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recycler_compress_vid)!!

val Activity.fl_ad_bottom_compress: FrameLayout
    get() = findViewById<FrameLayout>(R.id.fl_ad_bottom_compress)!!
