/*
 * Invite-code calls: submitting a code the user entered and fetching invite info. Both are GET
 * requests that send CommonParams as headers and unwrap the BaseResponse. The paths are passed
 * without a BaseApi prefix, so Retrofit resolves them against the client's own base URL.
 */
package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.android.base.net.RetrofitClient;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.remote.model.InviteMode;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public class InviteApi extends BaseApi {

    /**
     * Holder idiom: the instance is created on the first call to getInstance.
     */
    public static InviteApi getInstance() {
        return InviteApi.Holder.INSTANCE;
    }

    private static class Holder {
        private static final InviteApi INSTANCE = new InviteApi();
    }

    /**
     * Declared public, unlike the other API classes' services.
     */
    public interface InviteService {

        @GET
        Observable<BaseResponse<String>> postFillInvite(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @QueryMap Map<String, Object> query);

        @GET
        Observable<BaseResponse<InviteMode>> getInviteInfo(@Url String url,
                                                    @HeaderMap Map<String, Object> commonParams,
                                                    @QueryMap Map<String, Object> query);
    }

    /**
     * 填写邀请码，完成提交
     */
    public Observable<String> fillInvite(String inviteCode) {
        // Sends the code together with the stored user id as query parameters. The path has no
        // leading slash, so it resolves relative to the client's base path.
        return RetrofitClient.getInstance().create(InviteService.class)
                .postFillInvite("walk/task/fill/invite",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("code", inviteCode)
                                .put("userId", App.getUserStore().getUserId())
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }

    /**
     * 获取邀请信息
     */
    public Observable<InviteMode> fetchInvite() {
        // The leading slash makes this path resolve from the root of the client's host rather than
        // from its base path. The query map is empty.
        return RetrofitClient.getInstance()
                .create(InviteService.class)
                .getInviteInfo("/walk/user/common", CommonParams.getCommonParams(), ParamsBuilder.create().build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }
}
