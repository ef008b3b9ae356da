package com.ch.bubuduo.remote.api;

import b.a.f_2;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.remote.model.VmResultBoolean;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.model.VmWalkStep;
import com.ch.bubuduo.remote.observer.CommonParams;

import d.b.j;
import d.b.u;
import d.b.x;

import java.util.Map;

public class WalkApi extends BaseApi {

    private WalkApi() {
    }

    public static WalkApi getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final WalkApi INSTANCE = new WalkApi();
    }

    private interface WalkService {

        @d.b.f
        f_2<BaseResponse<VmConf>> fetchCommonConfig(
                @x String uri,
                @j Map<String, Object> headers);

        @d.b.f
        f_2<BaseResponse<VmWalkStep>> postSyncStep(
                @x String uri,
                @j Map<String, Object> headers,
                @u Map<String, Object> query);

        @d.b.f
        f_2<VmResultInt> postRewardBubble(
                @x String uri,
                @j Map<String, Object> headers,
                @u Map<String, Object> query);

        @d.b.f
        f_2<VmResultInt> postRewardLadder(
                @x String uri,
                @j Map<String, Object> headers,
                @u Map<String, Object> query);

        @d.b.f
        f_2<VmResultBoolean> postSystemMessage(
                @x String uri,
                @j Map<String, Object> headers,
                @u Map<String, Object> query);

    }

    /**
     * 同步步数
     */
    public f_2<VmWalkStep> syncStep(int count) {
        return createService(WalkService.class)
                .postSyncStep(baseUrl("walk/syn/step"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("stepCount", count)
                                .build())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }

    /**
     * 奖励气泡
     */
    public f_2<VmResultInt> rewardBubble(int state, int step) {
        return createService(WalkService.class)
                .postRewardBubble(baseUrl("walk/bubble/reward"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("state", state)
                                .put("amount", step)
                                .build())
                .a(RxUtils.transformer());
    }

    /**
     * 阶梯奖励
     */
    public f_2<VmResultInt> rewardLadder() {
        return createService(WalkService.class)
                .postRewardLadder(baseUrl("walk/ladder/reward"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .build())
                .a(RxUtils.transformer());
    }

    /**
     * 系统消息开关
     */
    public f_2<VmResultBoolean> switchSystemMessage(int type) {
        return createService(WalkService.class)
                .postSystemMessage(baseUrl("walk/task/open/systemMessage"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("type", type)
                                .build())
                .a(RxUtils.transformer());
    }

    public f_2<VmConf> getCommonConfig() {
        return createService(WalkService.class)
                .fetchCommonConfig(baseUrl("/walk/app/common"),
                        CommonParams.getCommonParams())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }
}
