/*
 * Task model with a string task id and a gold amount; VmConf holds one as loginTask.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmTask extends BaseVm {
    public String taskId;
    public int gold;
}
