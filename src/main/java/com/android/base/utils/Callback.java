package com.android.base.utils;

/**
 * Receives one result.
 */
public interface Callback<T> {
    /**
     * The thread it is called on is the caller's choice.
     */
    void call(T value);
}
