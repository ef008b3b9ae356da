package com.android.base.controller;

import android.os.Bundle;

/**
 * Makes one instance of T on first use.
 */
public abstract class Factory<T> {

    private T instance;

    protected abstract T create(Bundle args);

    /**
     * Synchronized so callers on different threads get the same instance. create always receives
     * null arguments from here.
     */
    public synchronized T get() {
        if (instance == null) {
            instance = create(null);
        }
        return instance;
    }
}
