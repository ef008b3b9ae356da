package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class ShareInfo extends BaseVm {
    public String userid;
    public int time;//步行时长
    public int distance;//步行距离
    public int calori;//步行卡路里量
    public String userHeadImg;//用户头像
    public String shareH5;//h5分享链接
    public String shareQrCode;//步行二维码
    public String bgimage;//背景
}
