package com.ch.bubuduo.remote.observer;

import io.reactivex.Observer;

import com.android.base.net.error.ApiException;
import com.android.base.net.error.ExceptionMapper;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseObserver<VM> implements Observer<VM> {
    private io.reactivex.disposables.Disposable d;
    io.reactivex.disposables.CompositeDisposable callback;

    public BaseObserver(io.reactivex.disposables.CompositeDisposable callback) {
        this.callback = callback;
    }

    public void onSubscribed() {
    }

    public void handleError(ApiException ex) {
        ErrorHandler.handle(ex);
        logError(ex);
    }

    public abstract void onSuccess(VM vm);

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

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        //检测是否重复订阅
        if (io.reactivex.internal.util.EndConsumerHelper.validate(d, disposable, getClass())) {
            if (callback != null) {
                callback.add(disposable);
            }
            d = disposable;

            onSubscribed();
        }
    }

    private void dispose() {
        if (callback != null) {
            callback.remove(d);
            callback = null;
            d = null;
        }
    }

    protected void logError(ApiException ax) {
        try {
            StringWriter rAsString = new StringWriter();
            PrintWriter pw = new PrintWriter(rAsString);
            ax.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
