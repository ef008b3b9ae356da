/*
 * Ad-related network calls. They load the ad configuration and report ad rewards and ad displays.
 * They fetch third-party ads with a full device description and signed token. They fire tracking
 * URLs after replacing the macros in them. Each request builds its Retrofit service on demand
 * through BaseApi and sends the shared CommonParams as headers where the endpoint uses them.
 * Tracking pings are fire-and-forget on the io scheduler.
 */
package com.ch.bubuduo.remote.api;

import android.graphics.Point;
import android.os.Build;
import android.view.View;

import io.reactivex.Observable;

import com.android.base.broadcast.BatteryReceiver;
import com.android.base.crypto.hash.HashUtils;
import com.android.base.device.DeviceInfo;
import com.android.base.util.CollectionUtils;
import com.android.base.util.StringUtils;
import com.android.base.helper.RxUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.config.SecretCodec;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.model.ad.VmAd3rd;
import com.ch.bubuduo.remote.observer.CommonParams;
import com.ch.bubuduo.remote.observer.EmptyObserver;
import com.ch.bubuduo.utils.MiTokenHolder;
import com.ch.bubuduo.utils.UserAgentProvider;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * 广告接口
 */
public class AdApi extends BaseApi {

    /**
     * Holder idiom: the single instance is created the first time getInstance is called.
     */
    public static AdApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Used as the __LAT__ value when tracking URLs are expanded. getDefaultLng fills __LNG__ the
     * same way.
     */
    public static String getDefaultLat() {
        return "-999";
    }

    public static String getDefaultLng() {
        return "-999";
    }

    private static class Holder {
        public static final AdApi INSTANCE = new AdApi();
    }

    private interface AdService {

        /**
         * Takes a full URL from the caller. The response body is ignored, so only the request
         * itself matters.
         */
        @GET
        Observable<Object> pingUrl(
                @Url String uri,
                @Header("User-Agent") String ua);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAd3rd>> postAd3rd(@Url String uri,
                                             @Header("base-key") String baseKey,
                                             @FieldMap Map<String, Object> form);

        @GET
        Observable<BaseResponse<List<VmAdInfo>>> loadAdList(@Url String uri,
                                                     @HeaderMap Map<String, Object> headers,
                                                     @QueryMap Map<String, Object> query);

        /**
         * Returns VmResultInt directly rather than a BaseResponse, so callers of this endpoint get
         * no ResponseUnwrapper step.
         */
        @GET
        Observable<VmResultInt> postAwardReport(@Url String uri,
                                         @HeaderMap Map<String, Object> headers,
                                         @QueryMap Map<String, Object> query);
    }

    private AdApi() {
    }

    /**
     * 获取广告配置
     */
    public Observable<List<VmAdInfo>> loadAdConfig() {
        // The config endpoint always gets pkgId 0. ResponseUnwrapper strips the BaseResponse
        // wrapper, so subscribers receive the list itself.
        return createService(AdService.class)
                .loadAdList(baseUrl("bp/ad/config/all"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("pkgId", 0)
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }

    /**
     * 提交广告奖励
     */
    public Observable<VmResultInt> reportAdAward(String adName, int amount) {
        // The sign is the hash of "20" + adName + amount. For example, adName "home" and amount 50
        // hash "20home50". The server presumably recomputes it, so the order and the prefix must
        // not change.
        return createService(AdService.class)
                .postAwardReport(baseUrl("bp/ad/award/reportV2"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("posName", adName)
                                .put("pkgId", 0)
                                .put("amount", amount)
                                .put("sign", HashUtils.hash("20" + adName + amount + "").trim())
                                .build())
                .compose(RxUtils.transformer());
    }

    /**
     * 提交广告奖励
     */
    public Observable<VmResultInt> reportAdShown(String adName) {
        // Uses the "report" path instead of "reportV2", and the sign leaves out the amount. For
        // example, adName "home" hashes "20home".
        return createService(AdService.class)
                .postAwardReport(baseUrl("bp/ad/award/report"),
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create()
                                .put("posName", adName)
                                .put("pkgId", 0)
                                .put("sign", HashUtils.hash("20" + adName+ "").trim())
                                .build())
                .compose(RxUtils.transformer());
    }


    public Observable<VmAd3rd> loadAd3rd(List<String> sceneIds) {

        // Form fields describe the device and screen. lon and lat are sent as 0 here, while
        // tracking URLs get -999 for the same values.
        ParamsBuilder builder = ParamsBuilder.create()
                .put("adIds", sceneIds)
                .put("model", Build.MODEL)
                .put("", "android")
                .put("", Build.VERSION.SDK_INT)
                .put("os_version", Build.VERSION.RELEASE)
                .put("imei", DeviceInfo.deviceId)
                .put("", ViewInflater.screenWidth)
                .put("", ViewInflater.screenHeight)
                .put("connectiontype", DeviceInfo.connectionType)
                .put("androidId", DeviceInfo.androidId)
                .put("", UserAgentProvider.getUserAgent())
                .put("mac", DeviceInfo.mac)
                .put("appVersion", "1.1.1")
                .put("macro", 1)
                .put("make", Build.MANUFACTURER)
                .put("imsi", DeviceInfo.imsi)
                .put("dpi", ViewInflater.density)
                .put("densityDpi", ViewInflater.densityDpi)
                .put("info_ci", DeviceInfo.cellId)
                .put("info_la", DeviceInfo.lac)
                .put("serial", Build.SERIAL)
                .put("battery", BatteryReceiver.batteryLevel)
                .put("lon", 0d)
                .put("lat", 0d);
        // miToken is added only when a token is held, so the field is absent rather than empty
        // otherwise.
        if (StringUtils.isNotEmpty(MiTokenHolder.token)) {
            builder.put("miToken", MiTokenHolder.token);
        }
        // Posted to the alternate base URL with a freshly built signed token in the base-key
        // header. The unwrapped VmAd3rd is what subscribers see.
        return createService(AdService.class)
                .postAd3rd(baseUrlAlt(""),
                        SecretCodec.buildSignedToken(),
                        builder.build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }


    /**
     * The result is discarded by EmptyObserver, which also ignores errors, so a failed ping is
     * never reported.
     */
    public void sendTrackUrl(String url) {
        createService(AdService.class)
                .pingUrl(url, UserAgentProvider.getUserAgent())
                .subscribeOn(RxUtils.ioScheduler())
                .subscribe(new EmptyObserver<>());
    }

    /**
     * Each non-empty click URL has its macros filled from the touch points and times and is then
     * pinged. A null or empty list sends nothing.
     */
    public void trackClicks(List<String> clicks, View view, Point[] points, long[] touchTimes) {
        if (CollectionUtils.isNotEmpty(clicks)) {
            for (String s : clicks) {
                if (!StringUtils.isEmpty(s))
                    sendTrackUrl(replaceMacros(view, points, s, touchTimes));
            }
        }
    }

    public void trackImpressions(List<String> urls, View view) {
        // One timestamp is taken per call, so every URL in the same batch gets the same __TIME__.
        long stamp = System.currentTimeMillis();
        if (CollectionUtils.isNotEmpty(urls)) {
            for (String s : urls) {
                if (StringUtils.isEmpty(s)) continue;
                // A view not yet laid out reports 0, and the width and height substitutions then
                // fall back to -999.
                int width = view.getWidth();
                int height = view.getHeight();
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("", (-999) + "");
                s = s.replace("__TIME__", stamp + "");
                s = s.replace("__LAT__", getDefaultLat());
                s = s.replace("__LNG__", getDefaultLng());
                s = s.replace("", width > 0 ? String.valueOf(width) : (-999) + "");
                s = s.replace("", height > 0 ? String.valueOf(height) : (-999) + "");
                sendTrackUrl(s);
            }
        }
    }

    /**
     * Fills click-tracking macros from four touch points and two touch times.
     */
    public static String replaceMacros(View view,
                                       Point[] coordinates,
                                       String url,
                                       long[] touchTimes) {
        // Without a view, at least four points and at least two touch times, the URL is returned
        // unchanged. Callers then ping it with its macros unfilled.
        if (StringUtils.isEmpty(url) || view == null || coordinates == null || coordinates.length < 4 || touchTimes == null || touchTimes.length < 2)
            return url;
        long stamp = System.currentTimeMillis();
        url = url.replace("", String.valueOf(coordinates[0].x));
        url = url.replace("", String.valueOf(coordinates[0].y));
        url = url.replace("", String.valueOf(coordinates[1].x));
        url = url.replace("", String.valueOf(coordinates[1].y));
        url = url.replace("", String.valueOf(coordinates[2].x));
        url = url.replace("", String.valueOf(coordinates[2].y));
        url = url.replace("", String.valueOf(coordinates[3].x));
        url = url.replace("", String.valueOf(coordinates[3].y));
        //上下文
        url = url.replace("__TIME__", stamp + "");
        url = url.replace("__LAT__", getDefaultLat());
        url = url.replace("__LNG__", getDefaultLng());
        url = url.replace("", String.valueOf(view.getWidth()));
        url = url.replace("", String.valueOf(view.getHeight()));
        url = url.replace("", String.valueOf(touchTimes[0]));
        url = url.replace("", String.valueOf(touchTimes[1]));
        return url;
    }
}
