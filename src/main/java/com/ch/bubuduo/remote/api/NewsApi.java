package com.ch.bubuduo.remote.api;

import b.a.f_2;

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

import d.b.j;
import d.b.o;
import d.b.x;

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
        @d.b.e
        @o
        f_2<BaseResponse<List<VmNews.NewsKH>>> postNews(
                @x String uri,
                @j Map<String, Object> headers,
                @d.b.i(a = "base-key") String baseKey,
                @d.b.d_2 Map<String, Object> form);
    }

    private int requestCount;

    public f_2<List<VmNews.NewsKH>> fetchNews(String channel, boolean china) {
        if (requestCount < 10) {
            requestCount = Pref.getInt("request_news_times", new int[]{0});
            Pref.edit()
                    .putInt("request_news_times", requestCount + 1)
                    .apply();
        }
        return RetrofitClient.getInstance().create(NewsService.class)
                .postNews(china ? appUrl("api/news/") : appUrlAlt("api/news/"),
                        CommonParams.getCommonParams(),
                        SecretCodec.buildSignedToken(),
                        ParamsBuilder.create()
                                .put("typeId", channel)
                                .put("userId", App.getUserId())
                                .build())
                .a(new ResponseUnwrapper())
                .a(RxUtils.transformer());
    }
}
