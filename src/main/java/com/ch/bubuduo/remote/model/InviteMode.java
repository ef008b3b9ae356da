/*
 * Response model that carries the invite list as Share entries.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

import java.util.List;

public class InviteMode extends BaseVm {
    public List<Share> invite;
}
