package com.valtenix.cleaning.master.entity;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * Bit rate and frame rate of a video, read from ffprobe's key=value text. Values stay 0 when the
 * file cannot be probed.
 */
public class RxFFmpegMediaInfo {
    private static final String TAG = "RxFFmpegMediaInfo";

    private final String path;
    /** kb/s */
    private int bitRate;
    private float frameRate;

    public RxFFmpegMediaInfo(String path) {
        this.path = path;
        String info = RxFFmpegInvoke.getInstance().getMediaInfo(path);
        if (info != null) {
            parse(info);
        }
    }

    /**
     * ffprobe prints the container's values after the streams', so the last positive bit_rate is
     * the container's; the first usable avg_frame_rate (audio streams give "0/0") is the video's.
     */
    private void parse(String info) {
        long bits = 0;
        for (String line : info.split("\\r?\\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("bit_rate")) {
                long parsed = parseLong(value);
                if (parsed > 0) {
                    bits = parsed;
                }
            } else if (key.equals("avg_frame_rate") && frameRate <= 0) {
                frameRate = parseRate(value);
            }
        }
        bitRate = (int) (bits / 1000);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "30/1" gives 30, "30000/1001" about 29.97, "0/0" gives 0. */
    private static float parseRate(String value) {
        try {
            String[] parts = value.split("/");
            float num = Float.parseFloat(parts[0]);
            float den = parts.length > 1 ? Float.parseFloat(parts[1]) : 1f;
            return den == 0 ? 0 : num / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Bit rate in kb/s. */
    public int getBitRate() {
        return bitRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void print() {
        Log.d(TAG, path + ": bitRate=" + bitRate + "kb/s, frameRate=" + frameRate);
    }
}
