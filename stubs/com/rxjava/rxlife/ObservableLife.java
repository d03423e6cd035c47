// Stand-in for the RxLife library (not served): an Observable that lives until its owner's ON_DESTROY.
package com.rxjava.rxlife;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public final class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Subscribes (call on the main thread); events arrive on the main thread. */
    public void subscribe(Observer<? super T> observer) {
        // Only the Observer overload exists here; the library's Consumer-based subscribe
        // overloads, which return a Disposable, are absent.
        upstream.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LifeObserver<T>(observer, owner.getLifecycle()));
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private volatile Disposable upstream;
        private volatile boolean disposed;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            downstream.onSubscribe(this);
            if (disposed) {
                return;
            }
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                dispose();
            } else {
                // The observer is added on whatever thread subscribed, whereas RxLife moves this
                // step to the main thread when subscribe is called elsewhere.
                lifecycle.addObserver(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (!disposed) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!disposed) {
                disposed = true;
                removeObserver();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!disposed) {
                disposed = true;
                removeObserver();
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (disposed) {
                return;
            }
            disposed = true;
            Disposable d = upstream;
            if (d != null) {
                d.dispose();
            }
            removeObserver();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        private void removeObserver() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                lifecycle.removeObserver(this);
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(() -> lifecycle.removeObserver(this));
            }
        }
    }
}
