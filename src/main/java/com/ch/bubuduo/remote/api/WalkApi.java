/*
 * Step-walking calls: syncing the step count, claiming bubble and ladder rewards, toggling system
 * messages and loading the common config. Every call is a GET with CommonParams as headers and a
 * path prefixed by baseUrl. The config and step calls unwrap a BaseResponse. The reward and toggle
 * calls return their result objects as is.
 */
package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.remote.model.VmResultBoolean;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.model.VmWalkStep;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public class WalkApi extends BaseApi {

    private WalkApi() {
    }

    /**
     * Holder idiom: the instance is created on the first call.
     */
    public static WalkApi getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final WalkApi INSTANCE = new WalkApi();
    }

    private interface WalkService {

        @GET
        Observable<BaseResponse<VmConf>> fetchCommonConfig(
                @Url String uri,
                @HeaderMap Map<String, Object> headers);

        @GET
        Observable<BaseResponse<VmWalkStep>> postSyncStep(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @QueryMap Map<String, Object> query);

        @GET
        Observable<VmResultInt> postRewardBubble(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @QueryMap Map<String, Object> query);

        @GET
        Observable<VmResultInt> postRewardLadder(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @QueryMap Map<String, Object> query);

        @GET
        Observable<VmResultBoolean> postSystemMessage(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @QueryMap Map<String, Object> query);

    }

    /**
     * 同步步数
     */
    public Observable<VmWalkStep> syncStep(int count) {
        // The count goes out as "stepCount". Subscribers receive the unwrapped VmWalkStep.
        return createService(WalkService.class)
                .postSyncStep(baseUrl("walk/syn/step"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("stepCount", count)
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }

    /**
     * 奖励气泡
     */
    public Observable<VmResultInt> rewardBubble(int state, int step) {
        // The step parameter is sent under the name "amount", next to "state".
        return createService(WalkService.class)
                .postRewardBubble(baseUrl("walk/bubble/reward"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("state", state)
                                .put("amount", step)
                                .build())
                .compose(RxUtils.transformer());
    }

    /**
     * 阶梯奖励
     */
    public Observable<VmResultInt> rewardLadder() {
        // Sends no query parameters of its own, only the common headers.
        return createService(WalkService.class)
                .postRewardLadder(baseUrl("walk/ladder/reward"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .build())
                .compose(RxUtils.transformer());
    }

    /**
     * 系统消息开关
     */
    public Observable<VmResultBoolean> switchSystemMessage(int type) {
        // The type value is passed straight through as the "type" query parameter.
        return createService(WalkService.class)
                .postSystemMessage(baseUrl("walk/task/open/systemMessage"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("type", type)
                                .build())
                .compose(RxUtils.transformer());
    }

    /**
     * Sends headers only, with no query map. The path starts with a slash and is appended to the
     * base URL as is.
     */
    public Observable<VmConf> getCommonConfig() {
        return createService(WalkService.class)
                .fetchCommonConfig(baseUrl("/walk/app/common"),
                        CommonParams.getCommonParams())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }
}
