package com.android.base.helper;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared RxJava scheduling helpers.
 */
public class RxUtils {

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> transformer() {
        // Use with compose(). Subscription work runs on io, and every event reaches the subscriber
        // on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
