/*
 * Plain holder for push fields. It is kept by @Keep so JSON field names still match after
 * shrinking.
 */
package com.ch.bubuduo.push;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PushMsg implements Serializable {
    public String type;
    public String title;
    public String content;
    public String id;
    public String timestamp;
}
