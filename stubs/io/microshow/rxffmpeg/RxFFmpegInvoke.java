// Stand-in for the RxFFmpeg library (not served): hands the work on to Debian's ffmpeg and ffprobe.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpeg";
    private static final int ERROR_LINES = 5;
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs {@code command} (command[0] is "ffmpeg") as a process: emits progress parsed from its output,
     * completes on exit code 0, errors with the last output lines otherwise. Cancelling kills the process.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> run(command, emitter), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        args.set(0, "ffmpeg");
        // Global options go right after "ffmpeg"; without the banner the error text is ffmpeg's own message.
        for (String option : new String[] {"-y", "-nostdin", "-hide_banner"}) {
            if (!args.contains(option)) {
                args.add(1, option);
            }
        }
        if (debug) {
            Log.d(TAG, "run " + args);
        }
        // Runs the ffmpeg program found on the system path as a separate process, with its error
        // output merged into standard output, unlike the RxFFmpeg library, which runs its own
        // bundled ffmpeg through native code inside the app's process.
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        emitter.setCancellable(process::destroy);

        Deque<String> lastLines = new ArrayDeque<>();
        try {
            readOutput(process.getInputStream(), lastLines, emitter);
        } catch (IOException e) {
            if (emitter.isCancelled()) {
                return; // destroying the process closed its output
            }
            throw e;
        }
        int code;
        try {
            code = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return;
        }
        if (emitter.isCancelled()) {
            return;
        }
        if (code == 0) {
            emitter.onComplete();
        } else {
            emitter.tryOnError(new RuntimeException(
                    "ffmpeg exited with code " + code + ":\n" + String.join("\n", lastLines)));
        }
    }

    /** Reads ffmpeg's output line by line (progress lines end with \r), emitting progress from time= lines. */
    private void readOutput(InputStream in, Deque<String> lastLines, FlowableEmitter<RxFFmpegProgress> emitter)
            throws IOException {
        long durationMs = -1;
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int c;
        do {
            c = reader.read();
            if (c != -1 && c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() == 0) {
                continue;
            }
            String text = line.toString();
            line.setLength(0);
            if (debug) {
                Log.d(TAG, text);
            }
            lastLines.addLast(text);
            if (lastLines.size() > ERROR_LINES) {
                lastLines.removeFirst();
            }
            Matcher m = DURATION.matcher(text);
            if (durationMs < 0 && m.find()) {
                durationMs = toMillis(m);
            }
            m = TIME.matcher(text);
            if (m.find()) {
                long timeMs = toMillis(m);
                int percent = durationMs > 0 ? (int) Math.min(100, timeMs * 100 / durationMs) : 0;
                emitter.onNext(new RxFFmpegProgress(percent, timeMs));
            }
        } while (c != -1);
        reader.close();
    }

    private static long toMillis(Matcher m) {
        long hours = Long.parseLong(m.group(1));
        long minutes = Long.parseLong(m.group(2));
        double seconds = Double.parseDouble(m.group(3));
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
    }

    /**
     * Runs ffprobe on {@code path}; returns key=value lines (the first video stream's width, height,
     * avg_frame_rate, then the format's duration and bit_rate in bits/s), or null when ffprobe fails.
     */
    public String getMediaInfo(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height,avg_frame_rate:format=duration,bit_rate",
                    "-of", "default=noprint_wrappers=1", path)
                    .redirectErrorStream(true)
                    .start();
            process.getOutputStream().close();
            String out = readAll(process.getInputStream());
            int code = process.waitFor();
            if (debug) {
                Log.d(TAG, "ffprobe " + path + " -> " + code + "\n" + out);
            }
            return code == 0 && !out.trim().isEmpty() ? out : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
