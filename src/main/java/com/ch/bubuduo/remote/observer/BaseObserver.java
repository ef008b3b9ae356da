/*
 * Observer for single-response requests. It passes the first value to onSuccess, and turns any
 * error into an ApiException handled by ErrorHandler. After onNext, onError or onComplete it
 * removes its subscription from the caller's CompositeDisposable, which disposes it. The entry
 * points are final, so subclasses customise only onSuccess, onSubscribed, handleError and
 * logError.
 */
package com.ch.bubuduo.remote.observer;

import io.reactivex.Observer;

import com.android.base.net.error.ApiException;
import com.android.base.net.error.ExceptionMapper;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseObserver<VM> implements Observer<VM> {
    private io.reactivex.disposables.Disposable upstream;
    /**
     * Owned by the caller and may be null. When null, the subscription is not tracked, and dispose
     * below does nothing.
     */
    io.reactivex.disposables.CompositeDisposable disposables;

    public BaseObserver(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void onSubscribed() {
    }

    /**
     * Default handling shows the mapped error through ErrorHandler and then logs it. Override it
     * to handle errors differently.
     */
    public void handleError(ApiException ex) {
        ErrorHandler.handle(ex);
        logError(ex);
    }

    public abstract void onSuccess(VM vm);

    /**
     * Disposes after the first value, so later values from the same source are not delivered.
     */
    @Override
    public final void onNext(VM value) {
        onSuccess(value);
        dispose();
    }

    @Override
    public final void onError(Throwable e) {
        handleError(ExceptionMapper.toApiException(e));
        e.printStackTrace();
        dispose();
    }

    @Override
    public final void onComplete() {
        dispose();
    }

    /**
     * validate rejects a second subscription on an observer that already holds one. The new
     * disposable is then neither tracked nor reported through onSubscribed.
     */
    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        //检测是否重复订阅
        if (io.reactivex.internal.util.EndConsumerHelper.validate(upstream, disposable, getClass())) {
            if (disposables != null) {
                disposables.add(disposable);
            }
            upstream = disposable;

            onSubscribed();
        }
    }

    /**
     * Clearing the container makes later calls no-ops, so the onNext-then-onComplete sequence
     * removes the subscription only once.
     */
    private void dispose() {
        if (disposables != null) {
            disposables.remove(upstream);
            disposables = null;
            upstream = null;
        }
    }

    protected void logError(ApiException ax) {
        try {
            StringWriter stackTrace = new StringWriter();
            PrintWriter pw = new PrintWriter(stackTrace);
            ax.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
