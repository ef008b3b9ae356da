package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.RxUtils;
import com.android.base.net.RetrofitClient;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.InviteMode;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public class InviteApi2 extends BaseApi {

    public static InviteApi2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final InviteApi2 INSTANCE = new InviteApi2();
    }

    /**
     * 获取邀请信息
     */
    public Observable<InviteMode> fetchInvite() {
        return RetrofitClient.getInstance()
                .create(InviteService.class)
                .getInviteInfo("/walk/user/common", CommonParams.getCommonParams(), ParamsBuilder.create().build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }


    public interface InviteService {
        @GET
        Observable<BaseResponse<InviteMode>> getInviteInfo(@Url String url,
                                                    @HeaderMap Map<String, Object> commonParams,
                                                    @QueryMap Map<String, Object> commonParams2);


    }
}
