package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmAccount extends BaseVm {
    public String userId;//用户id
    public String mobile;//用户手机号
    public int calorie;//步行卡路里量
    public int distance;//步行总距离
    public int stepTime;//步行时间
    public int stepCount;// 当前总步数
    public String photoUrl;//头像
    public String nickName;//昵称
    public int todayAmount;//当日收获金币
    public int goldAmount;//我的金币
}
