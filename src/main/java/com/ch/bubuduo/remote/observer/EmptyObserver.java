/*
 * Observer that ignores every event, errors included. It is used where only the side effect of
 * subscribing matters.
 */
package com.ch.bubuduo.remote.observer;

import io.reactivex.Observer;

/**
 * 空实现了Observer接口的类
 */
public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
    }

    @Override
    public void onNext(T value) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
    }

}
