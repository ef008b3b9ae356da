/*
 * Calls for the lucky page: fetching its feed, fetching an award message and claiming a reward.
 * All three are form POSTs that carry CommonParams as headers. The first two unwrap their
 * BaseResponse. The reward call returns VmResultInt as is, so its subscribers check the result
 * themselves.
 */
package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.VmLuckyIndex;
import com.ch.bubuduo.remote.model.VmLuckyInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.Map;

public class LuckyApi extends BaseApi {

    /**
     * Holder idiom: the instance is created lazily on the first call.
     */
    public static LuckyApi getInstance() {
        return LuckyApi.Holder.INSTANCE;
    }

    private static class Holder {
        private static final LuckyApi INSTANCE = new LuckyApi();
    }

    public interface LuckyService {

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmLuckyIndex>> postLuckyFeed(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @FieldMap Map<String, Object> form);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmLuckyInfo>> postLuckyAward(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @FieldMap Map<String, Object> form);

        /**
         * Typed as VmResultInt rather than a BaseResponse, so getLuckyReward applies no
         * ResponseUnwrapper.
         */
        @FormUrlEncoded
        @POST
        Observable<VmResultInt> postLuckyReward(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @FieldMap Map<String, Object> form);
    }

    /**
     * 获取幸运页数据
     */
    public Observable<VmLuckyIndex> fetchLuckyFeed() {
        // Sends an empty form body. All context travels in the common headers.
        return createService(LuckyService.class)
                .postLuckyFeed("/walk/lucky/feed",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }

    /**
     * 获取幸运奖励消息
     */
    public Observable<VmLuckyInfo> awardLuckyMessage(boolean isSucc, int gold) {
        // The boolean is sent as 1 or 0 in "type". For example, isSucc true and gold 30 sends
        // type=1 and gold=30.
        return createService(LuckyService.class)
                .postLuckyAward("/walk/lucky/award/message",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("type", isSucc ? 1 : 0)
                                .put("gold", gold)
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }

    /**
     * 领取幸运奖励
     */
    public Observable<VmResultInt> getLuckyReward(int index){
        // The index is passed as given. No range is checked on the client side.
        return createService(LuckyService.class)
                .postLuckyReward("/walk/lucky/get/reward",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("index",index)
                                .build())
                .compose(RxUtils.transformer());
    }
}
