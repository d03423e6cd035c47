/*
 * Posts and updates one low-importance ongoing notification with a progress bar for compression,
 * and removes it on cancel.
 */
package com.valtenix.cleaning.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The ongoing notification that shows a compression's progress, on its own channel.
 */
public class ProgressNotifier {
    private static final String CHANNEL_ID = "compress_progress";
    /**
     * One fixed id, so each call replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1001;

    /** Shows or updates the notification with progress out of 100. */
    public static void notifyProgress(Context context, int progress) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Android 8 and later require a channel. Creating an existing one again with the same
        // values does nothing, so it is fine to do this on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "压缩进度", NotificationManager.IMPORTANCE_LOW));
        }
        // Progress 45 shows "45%" and a determinate bar at 45 of 100. Ongoing keeps the user from
        // swiping it away, and only the first post alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("视频压缩中")
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
