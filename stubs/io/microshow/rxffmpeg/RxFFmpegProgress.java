// Stand-in for the RxFFmpeg library (not served): one progress report of a running ffmpeg.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {

    /** Percent done, 0..100 (0 while the input's duration is unknown). */
    public int progress;
    /** Media time processed so far, in milliseconds. */
    public long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
