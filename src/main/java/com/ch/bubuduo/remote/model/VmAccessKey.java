/*
 * Response model for the access key returned by register and WeChat login.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmAccessKey extends BaseVm {
    public String accessKey;
}
