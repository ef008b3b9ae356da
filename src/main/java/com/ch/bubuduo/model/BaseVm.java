/*
 * Base type for view models: it gives JSON toString and paging markers for the first page and the
 * end of paging.
 */
package com.ch.bubuduo.model;

import com.android.base.helper.GsonUtils;
import com.android.base.proguard.Keep;

public abstract class BaseVm implements Keep {
    public static final int PAGE_END = -1;
    public static final int PAGE_FIRST = 0;

    @Override
    public String toString() {
        return GsonUtils.getGson().toJson(this);
    }
}
