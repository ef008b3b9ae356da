/*
 * Fetches a news list for a channel. It chooses between two app hosts and signs the request with a
 * base-key token. Each call can also bump a counter kept in preferences, which stops growing after
 * about ten calls.
 */
package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.Pref;
import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.android.base.net.RetrofitClient;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.SecretCodec;
import com.ch.bubuduo.model.VmNews;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * 新闻接口
 */
public class NewsApi extends BaseApi {

    private NewsApi() {
    }

    public static NewsApi getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final NewsApi INSTANCE = new NewsApi();
    }

    public interface NewsService {
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> postNews(
                @Url String uri,
                @HeaderMap Map<String, Object> headers,
                @Header("base-key") String baseKey,
                @FieldMap Map<String, Object> form);
    }

    /**
     * In-memory copy of the stored request counter. It starts at 0 for each process, so the first
     * calls always reach preferences.
     */
    private int requestCount;

    public Observable<List<VmNews.NewsKH>> fetchNews(String channel, boolean china) {
        // The stored value is read and then written back plus one, which leaves the field one step
        // behind storage. For example, with storage at 10 the field becomes 10 and storage becomes
        // 11. After that the check fails and storage stays at 11.
        if (requestCount < 10) {
            requestCount = Pref.getInt("request_news_times", new int[]{0});
            Pref.edit()
                    .putInt("request_news_times", requestCount + 1)
                    .apply();
        }
        // china true uses appUrl and false uses appUrlAlt. The path is the same on both. The user
        // id comes from the current user store.
        return RetrofitClient.getInstance().create(NewsService.class)
                .postNews(china ? appUrl("api/news/") : appUrlAlt("api/news/"),
                        CommonParams.getCommonParams(),
                        SecretCodec.buildSignedToken(),
                        ParamsBuilder.create()
                                .put("typeId", channel)
                                .put("userId", App.getUserStore().getUserId())
                                .build())
                .compose(new ResponseUnwrapper())
                .compose(RxUtils.transformer());
    }
}
