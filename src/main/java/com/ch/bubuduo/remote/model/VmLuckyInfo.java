/*
 * Response model that pairs a boolean lucky flag with an integer amount.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmLuckyInfo extends BaseVm {
    public boolean lucky;//是否领到福利
    public int amount;
}
