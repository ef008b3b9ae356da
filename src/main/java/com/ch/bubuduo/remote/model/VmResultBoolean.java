/*
 * Response model that wraps a single boolean result field.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmResultBoolean extends BaseVm {
    public boolean result;
}
