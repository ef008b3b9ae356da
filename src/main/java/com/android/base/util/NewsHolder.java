package com.android.base.util;

/**
 * Holds a page's news items of type T.
 */
public class NewsHolder<T> {
}
