package com.ch.bubuduo.remote.api;

import b.a.f_2;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.android.base.net.RetrofitClient;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.remote.observer.CommonParams;

import d.b.j;
import d.b.u;
import d.b.x;

import java.util.Map;

public class InviteApi extends BaseApi {

    public static InviteApi getInstance() {
        return InviteApi.Holder.INSTANCE;
    }

    private static class Holder {
        private static final InviteApi INSTANCE = new InviteApi();
    }

    public interface InviteService {

        @d.b.f
        f_2<BaseResponse<String>> postFillInvite(
                @x String uri,
                @j Map<String, Object> headers,
                @u Map<String, Object> url);
    }

    /**
     * 填写邀请码，完成提交
     */
    public f_2<String> fillInvite(String inviteCode) {
        return RetrofitClient.getInstance().create(InviteService.class)
                .postFillInvite("walk/task/fill/invite",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("code", inviteCode)
                                .put("userId", App.getUserId())
                                .build())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }
}
