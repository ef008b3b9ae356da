/*
 * Exposes user account endpoints as RxJava Observables through a singleton created on first use:
 * registration, WeChat login, profile, account message and update check. Every method builds a
 * UserService with the inherited createService, resolves its relative path through baseUrl and
 * sends CommonParams.getCommonParams() as headers. Each then runs ResponseUnwrapper, so
 * subscribers get the model out of its BaseResponse envelope, and finally RxUtils.transformer().
 * register and loginByWechat share accessKeyCall, and both yield a VmAccessKey. No request goes
 * out until the returned Observable is subscribed.
 */
package com.ch.bubuduo.remote.api;

import android.os.Build;

import io.reactivex.Observable;

import com.android.base.build.BuildConfig;
import com.android.base.app.BaseApp;
import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.remote.model.VmAccessKey;
import com.ch.bubuduo.remote.model.VmAccount;
import com.ch.bubuduo.remote.model.VmUserInfo;
import com.ch.bubuduo.remote.model.VmVersion;
import com.ch.bubuduo.remote.observer.CommonParams;
import com.ch.bubuduo.config.SecretCodec;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;
import java.util.Random;

public class UserApi extends BaseApi {

    private UserApi() {

    }

    /**
     * The JVM initializes SingletonHolder on the first call, so the single UserApi is built lazily
     * and only once.
     */
    public static UserApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UserApi INSTANCE = new UserApi();
    }

    public Observable<VmUserInfo> getUserInfo() {
        // Sends an empty query map, so the request carries only the common headers.
        return createService(UserService.class)
                .userInfoCall(baseUrl("bp/user/info"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }


    /**
     * Uses the same service method as loginByWechat but sends no query parameters, so it reaches
     * the register path with the headers alone.
     */
    public Observable<VmAccessKey> register() {
        return createService(UserService.class)
                .accessKeyCall(baseUrl("bp/user/register"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }


    /**
     * 微信登陆
     *
     * @param authCode 授权码
     */
    public Observable<VmAccessKey> loginByWechat(String authCode) {
        // Sends the authorization code together with the WeChat id held by BaseApp, which is read
        // at call time.
        return createService(UserService.class)
                .accessKeyCall(baseUrl("bp/user/bindOrLoginByWechat"), CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("authCode", authCode).put("wechatId", BaseApp.getInstance().getWechatId()).build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }

    /**
     * 获取账户信息
     */
    public Observable<VmAccount> getMessage() {
        // Requests the account message with an empty query; the unwrapped VmAccount carries step
        // totals and gold amounts.
        return createService(UserService.class)
                .messageCall(baseUrl("walk/user/message"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }

    /**
     * 检查更新APP
     */
    public Observable<VmVersion> updateVersion() {
        // A fresh random number from 1 to 20 is sent as rnd and also feeds the signature. For
        // example, nextInt returning 6 sends rnd "7" and a sign derived from "7" and "111".
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        // Unlike the other calls, this one is a form-encoded POST. The form carries the fixed
        // value 111, the random value and its sign, the stored mobile and user id, the SDK level,
        // the manufacturer and the download channel.
        return createService(UserService.class)
                .updateVersionCall(baseUrl("walk/version/updateAn"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("appCurVersion", 111)
                                .put("rnd", rnd)
                                .put("sign", SecretCodec.deriveToken(rnd, String.valueOf(111)))
                                .put("mobile", App.getUserStore().getMobile())
                                .put("userId", App.getUserStore().getUserId())
                                .put("anMobileVersion", Build.VERSION.SDK_INT)
                                .put("anMobileBrand", Build.MANUFACTURER)
                                .put("anDownloadChannel", BuildConfig.ANDROID_DOWNLOAD_CHANNEL)
                                .build())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }

    private interface UserService {
        //注册与登录
        @GET
        Observable<BaseResponse<VmAccessKey>> accessKeyCall(@Url String url,
                                                     @HeaderMap Map<String, Object> commonParams,
                                                     @QueryMap Map<String, Object> query);

        //获取信息
        @GET
        Observable<BaseResponse<VmUserInfo>> userInfoCall(@Url String url,
                                                   @HeaderMap Map<String, Object> commonParams,
                                                   @QueryMap Map<String, Object> query);

        //获取账户信息
        @GET
        Observable<BaseResponse<VmAccount>> messageCall(@Url String url,
                                                 @HeaderMap Map<String, Object> commonParams,
                                                 @QueryMap Map<String, Object> query);

        //检查更新
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmVersion>> updateVersionCall(@Url String url,
                                                       @HeaderMap Map<String, Object> commonParams,
                                                       @FieldMap Map<String, Object> form);
    }
}
