// Stand-in for the RxFFmpeg library (not served): a subscriber that maps the stream to ffmpeg callbacks.
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private volatile Subscription subscription;
    private volatile boolean disposed;
    private volatile boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        if (disposed) {
            s.cancel();
        } else {
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void onNext(RxFFmpegProgress p) {
        if (!disposed && !done) {
            onProgress(p.progress, p.progressTime);
        }
    }

    @Override
    public void onComplete() {
        if (!disposed && !done) {
            done = true;
            onFinish();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!disposed && !done) {
            done = true;
            onError(t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }

    /** Cancels the job (which kills ffmpeg) and reports onCancel(); after the job ended it only marks this disposed. */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        Subscription s = subscription;
        if (s != null) {
            s.cancel();
        }
        if (!done) {
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
