/*
 * Collects photos or videos by walking a folder tree on a new thread. Each match becomes a
 * MediaModel with path, formatted size and flag, plus dimensions for images or a duration for
 * videos, and the finished list is posted to the main thread. loadImages and loadVideos start the
 * walk at the external storage root; scanFile and deleteMediaFile tell the media store about
 * changes.
 */
package com.valtenix.cleaning.master.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valtenix.cleaning.master.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds photos and videos on storage. Walks run on a worker thread and answer on the main thread.
 */
public class MediaUtils {
    /**
     * Matched against extension(), which lowercases, so "PHOTO.JPG" matches "jpg".
     */
    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp", "gif");
    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm");

    public interface MediaLoadCallback {
        void onLoaded(ArrayList<MediaModel> medias);
    }

    /**
     * Walks dir recursively (hidden entries skipped) for images when image is true, else videos,
     * and hands the list to callback on the main thread.
     */
    public static void loadMedia(Context context, String dir, boolean image, MediaLoadCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread made
        // the call.
        Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so concurrent calls build separate lists.
        new Thread(() -> {
            ArrayList<MediaModel> medias = new ArrayList<>();
            walk(new File(dir), image, medias);
            main.post(() -> callback.onLoaded(medias));
        }).start();
    }

    public static void loadImages(Context context, MediaLoadCallback callback) {
        loadMedia(context, Environment.getExternalStorageDirectory().getAbsolutePath(), true, callback);
    }

    public static void loadVideos(Context context, MediaLoadCallback callback) {
        loadMedia(context, Environment.getExternalStorageDirectory().getAbsolutePath(), false, callback);
    }

    /** Tells the media store about a new, changed or deleted file. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void deleteMediaFile(Context context, String path) {
        // The delete result is ignored; the scan runs either way, so the media store updates its
        // entry for the path.
        FileSizeFormatter.deleteFile(path);
        scanFile(context, path);
    }

    private static void walk(File dir, boolean image, ArrayList<MediaModel> out) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder or a non-folder, which then adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Skips dot-named entries as well as those the file system flags as hidden, and a
            // skipped folder is not entered.
            if (child.isHidden() || child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, image, out);
            } else if ((image ? IMAGE_EXTS : VIDEO_EXTS).contains(extension(child.getName()))) {
                out.add(image ? toImage(child) : toVideo(child));
            }
        }
    }

    private static String extension(String name) {
        // lastIndexOf takes the final dot: "clip.final.MP4" gives "mp4", and "README" gives "",
        // which matches no list.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static MediaModel toImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to fill outWidth and outHeight without decoding pixels. On failure
        // they are negative and are clamped to 0 below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        MediaModel model = new MediaModel();
        model.setPath(file.getAbsolutePath());
        model.setWidth(Math.max(options.outWidth, 0));
        model.setHeight(Math.max(options.outHeight, 0));
        model.setSize(FileSizeFormatter.format(file.length()));
        model.setFlag(0);
        return model;
    }

    private static MediaModel toVideo(File file) {
        MediaModel model = new MediaModel();
        model.setPath(file.getAbsolutePath());
        model.setSize(FileSizeFormatter.format(file.length()));
        model.setFlag(1);
        // The duration in milliseconds goes through formatDuration, and a file that cannot be read
        // gives 0.
        model.setDuration(VideoUtilsKt.formatDuration((int) videoDurationMs(file.getAbsolutePath())));
        return model;
    }

    private static long videoDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key gives 0, and a non-numeric value throws and is caught below, which
            // also gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
