package com.ch.bubuduo.remote.observer;

import b.a.k;

import com.android.base.net.error.ApiException;
import com.android.base.net.error.ExceptionMapper;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseObserver<VM> implements k<VM> {
    private b.a.b.b_2 d;
    b.a.b.a_2 callback;

    public BaseObserver(b.a.b.a_2 callback) {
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
    public final void a_(VM value) {
        onSuccess(value);
        dispose();
    }

    @Override
    public final void a(Throwable e) {
        handleError(ExceptionMapper.toApiException(e));
        e.printStackTrace();
        dispose();
    }

    @Override
    public final void j_() {
        dispose();
    }

    @Override
    public final void a(b.a.b.b_2 disposable) {
        //检测是否重复订阅
        if (b.a.e.h.c_2.a(d, disposable, getClass())) {
            if (callback != null) {
                callback.a(disposable);
            }
            d = disposable;

            onSubscribed();
        }
    }

    private void dispose() {
        if (callback != null) {
            callback.b(d);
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
