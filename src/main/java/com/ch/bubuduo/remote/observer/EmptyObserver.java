package com.ch.bubuduo.remote.observer;

import b.a.k;

/**
 * 空实现了Observer接口的类
 */
public class EmptyObserver<T> implements k<T> {

    @Override
    public void a(b.a.b.b_2 disposable) {
    }

    @Override
    public void a_(T value) {
    }

    @Override
    public void j_() {
    }

    @Override
    public void a(Throwable e) {
    }

}
