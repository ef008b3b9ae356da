package com.ch.bubuduo.utils;

import java.lang.ref.WeakReference;

/**
 * Holds a value weakly, so a released owner is not kept alive by those holding this.
 */
public class ValueHolder<T> {

    private WeakReference<T> reference;

    public void set(T value) {
        reference = new WeakReference<>(value);
    }

    public T get() {
        return reference == null ? null : reference.get();
    }

    public void clear() {
        if (reference != null) {
            reference.clear();
            reference = null;
        }
    }

    /**
     * True only for the very object held, while it is still reachable. Null is never valid.
     */
    public boolean isValid(T value) {
        return value != null && value == get();
    }
}
