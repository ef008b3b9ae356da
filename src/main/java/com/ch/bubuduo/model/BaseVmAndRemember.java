/*
 * View model that can persist itself through Pref, stored under a key equal to its runtime class
 * name.
 */
package com.ch.bubuduo.model;

import com.android.base.helper.Pref;

public class BaseVmAndRemember extends BaseVm implements Pref.Rememberable {


    public Pref.Rememberable save() {
        return Pref.save(this);
    }

    @Override
    public String key() {
        // Each subclass gets its own key, for example MockWalkStep saves under its fully qualified
        // class name.
        return getClass().getName();
    }
}
