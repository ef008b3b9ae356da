/*
 * Base type for news payloads, with a JSON toString and flags kept only per instance.
 */
package com.ch.bubuduo.model;

import com.android.base.helper.GsonUtils;
import com.android.base.proguard.Keep;

public abstract class BaseNews implements Keep, TitledEntity {
    public static final String ZERO = "0";

    /**
     * These fields are transient, so Java serialization leaves them out.
     */
    private transient long lastCommentTime;
    protected transient boolean isExposure;
    protected transient boolean hasClick;

    @Override
    public String toString() {
        return GsonUtils.getGson().toJson(this);
    }
}
