/*
 * Response model that wraps one integer result; finishDaily and finishNewTask return it.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmResultInt extends BaseVm {
    public int result;
}
