package com.valtenix.cleaning.master.util

import android.widget.Toast
import com.valtenix.cleaning.master.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Milliseconds as "mm:ss", e.g. 83000 gives "01:23".
 */
fun formatDuration(ms: Int): String {
    val seconds = ms / 1000
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

/** Tells the user a compression failed. */
fun showError(path: String?) {
    Toast.makeText(App.getInstance(), "压缩失败：${path ?: ""}", Toast.LENGTH_SHORT).show()
}

/** Tells the user where a compressed video was saved. */
fun showSuccess(path: String?) {
    Toast.makeText(App.getInstance(), "压缩成功，已保存至${path ?: ""}", Toast.LENGTH_SHORT).show()
}

/** A time stamp for file names, e.g. "20240131235959123". */
fun timestamp(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())
