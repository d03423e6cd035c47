package com.valtenix.cleaning.master.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Passes one ffmpeg job's callbacks on to a CompressListener, on the activity's UI thread.
 */
public class VideoCompressor extends RxFFmpegSubscriber {
    private final WeakReference<Activity> activity;
    private CompressListener listener;
    /** The file the job writes; handed back in onSuccess and onError. */
    private String outputPath;

    public VideoCompressor(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public CompressListener getListener() {
        return listener;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        deliver(l -> l.onProgress(progress));
    }

    @Override
    public void onFinish() {
        deliver(l -> l.onSuccess(outputPath));
    }

    @Override
    public void onError(String message) {
        deliver(l -> l.onError(message, outputPath));
    }

    @Override
    public void onCancel() {
        deliver(CompressListener::cancel);
    }

    /** Runs at once when already on the UI thread, or when the activity is gone. */
    private void deliver(Callback callback) {
        CompressListener l = listener;
        if (l == null) {
            return;
        }
        Activity a = activity.get();
        if (a != null) {
            a.runOnUiThread(() -> callback.call(l));
        } else {
            callback.call(l);
        }
    }

    private interface Callback {
        void call(CompressListener listener);
    }

    public interface CompressListener {
        void onProgress(int progress);

        void onSuccess(String path);

        void onError(String msg, String path);

        void cancel();
    }
}
