package com.ch.bubuduo.remote.api;

import b.a.f_2;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.VmLuckyIndex;
import com.ch.bubuduo.remote.model.VmLuckyInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.CommonParams;

import d.b.j;
import d.b.o;
import d.b.x;

import java.util.Map;

public class LuckyApi extends BaseApi {

    public static LuckyApi getInstance() {
        return LuckyApi.Holder.INSTANCE;
    }

    private static class Holder {
        private static final LuckyApi INSTANCE = new LuckyApi();
    }

    public interface LuckyService {

        @d.b.e
        @o
        f_2<BaseResponse<VmLuckyIndex>> postLuckyFeed(
                @x String uri,
                @j Map<String, Object> headers,
                @d.b.d_2 Map<String, Object> form);

        @d.b.e
        @o
        f_2<BaseResponse<VmLuckyInfo>> postLuckyAward(
                @x String uri,
                @j Map<String, Object> headers,
                @d.b.d_2 Map<String, Object> form);

        @d.b.e
        @o
        f_2<VmResultInt> postLuckyReward(
                @x String uri,
                @j Map<String, Object> headers,
                @d.b.d_2 Map<String, Object> form);
    }

    /**
     * 获取幸运页数据
     */
    public f_2<VmLuckyIndex> fetchLuckyFeed() {
        return createService(LuckyService.class)
                .postLuckyFeed("/walk/lucky/feed",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .build())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }

    /**
     * 获取幸运奖励消息
     */
    public f_2<VmLuckyInfo> awardLuckyMessage(boolean isSucc, int gold) {
        return createService(LuckyService.class)
                .postLuckyAward("/walk/lucky/award/message",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("type", isSucc ? 1 : 0)
                                .put("gold", gold)
                                .build())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }

    /**
     * 领取幸运奖励
     */
    public f_2<VmResultInt> getLuckyReward(int index){
        return createService(LuckyService.class)
                .postLuckyReward("/walk/lucky/get/reward",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("index",index)
                                .build())
                .a(RxUtils.transformer());
    }
}
