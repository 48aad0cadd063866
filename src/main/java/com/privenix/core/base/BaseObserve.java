package com.privenix.core.base;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

/**
 * Observer that can also be disposed. An error is sorted like the app's observer does and reaches
 * onFailure with its code (0: plain failure the caller reports itself). onFinish runs after
 * completion or error.
 */
public abstract class BaseObserve<T> implements Observer<T>, Disposable {

    private final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(upstream, d);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, info.zalbebex.pro.init.BaseObserve.handleError(e));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFailure(Throwable e, int code) {
    }

    public void onFinish() {
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(upstream);
    }

    @Override
    public boolean isDisposed() {
        return upstream.get() == DisposableHelper.DISPOSED;
    }
}
