/*
 * Keeps a process-wide queue of news items filled from the news API and hands them out one at a
 * time. Callers go through requestNews: with enough items queued the listener is told of success
 * at once, otherwise a fetch starts unless one is already running. The response arrives on the
 * Android main thread, is appended to the shared list, and the loading flag is cleared before the
 * listener is notified. Consumers then take items from the front with takeNext.
 */
package com.ch.bubuduo.config;

import com.android.base.net.error.ApiException;
import com.ch.bubuduo.model.BaseNews;
import com.ch.bubuduo.model.VmNews;
import com.ch.bubuduo.remote.api.NewsApi;
import com.ch.bubuduo.remote.observer.BaseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsCache {
    /**
     * Created lazily by getInstance with a double check around the class lock.
     */
    private static NewsCache instance;

    /**
     * Only one pending callback is held; each requestNews replaces it, and it is cleared once its
     * callback returns true.
     */
    private com.android.base.util.LoadCallback listener;
    private List<BaseNews> newsList = Collections.synchronizedList(new ArrayList<BaseNews>());

    private int mode;
    /**
     * Set by startRequest and cleared by either result callback; fetch checks it so requests do
     * not overlap.
     */
    private boolean loading;
    private boolean refresh;
    private long currentId;
    private long sinceId;
    private long newestId;
    private long oldestId;
    private long newestRefId;
    private long oldestRefId;

    private long lastFetchTime = -10;
    private int page = 1;
    private String channelId = "27";

    /**
     * With the value 20, a request made while 20 or more items are queued skips the network.
     */
    private static int cacheThreshold = 20;//阀值
    private static int pageSize = 4;//抓取

    public static NewsCache getInstance() {
        if (instance == null) {
            synchronized (NewsCache.class) {
                if (instance == null) {
                    instance = new NewsCache();
                }
            }
        }
        return instance;
    }

    public boolean isCacheFull() {
        // For example, 19 queued items gives false and leads to a fetch, while 20 gives true.
        return size() >= cacheThreshold;
    }

    /**
     * 请求新闻数据.
     *
     * @param refresh  刷新/加载更多
     */
    public void requestNews(com.android.base.util.LoadCallback listener, boolean refresh) {
        this.listener = listener;
        this.refresh = refresh;
        if (isCacheFull()) {
            // The listener is dropped once it reports it has been served
            if (this.listener != null && this.listener.onLoadSuccess()) {
                this.listener = null;
            }
        } else {
            fetch();
        }
    }

    /**
     * 抓取数据
     */
    public void fetch() {
        // A second fetch while one is running is ignored, but the listener stored by requestNews
        // is still notified when the running request ends.
        if (!loading) {
            startRequest(0);
        }
    }

    private void startRequest(int mode) {
        loading = true;
        fetchNews(mode);
    }

    private void fetchNews(final int mode) {
        // Chooses mode 2 when no newest id is known yet, otherwise 0 for refresh and 1 for load
        // more; the request below is built from channelId alone.
        if (newestId > 0) {
            if (refresh) {//刷新最新数据
                this.mode = 0;
                currentId = oldestRefId;
                sinceId = newestRefId;
            } else {//加载缓存中的历史数据
                this.mode = 1;
                currentId = oldestId;
                sinceId = newestId;
            }
        } else {//首次请求数据,新闻缓存中无数据
            this.mode = 2;
            currentId = 0;
            sinceId = 0;
        }

        NewsApi.getInstance()
                .fetchNews(channelId, false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VmNews.NewsKH>>(null) {
                    @Override
                    public void onSuccess(List<VmNews.NewsKH> news) {
                        handleNews(news);
                    }

                    public void handleNews(List<VmNews.NewsKH> res) {
                        // A null or empty result counts as failure, so nothing is appended and the
                        // listener gets onLoadFailure.
                        if (com.android.base.util.CollectionUtils.isNotEmpty(res)) {
                            newsList.addAll(res);

                            onFetchSuccess();
                        } else {
                            onFetchFailure();
                        }
                    }

                    @Override
                    public void handleError(ApiException e) {
                        onFetchFailure();
                    }
                });
    }

    public int size() {
        return newsList != null ? newsList.size() : 0;
    }

    /**
     * 数据获取成功
     */
    private void onFetchSuccess() {
        // Cleared before notifying, so a listener that calls fetch from its callback starts a new
        // request.
        loading = false;

        if (listener != null && listener.onLoadSuccess()) {
            listener = null;
        }
    }

    /**
     * 数据获取失败
     */
    private void onFetchFailure() {
        loading = false;

        if (listener != null && listener.onLoadFailure()) {
            listener = null;
        }
    }

    /**
     * 从缓存中获取值
     */
    public synchronized BaseNews takeNext() {
        if (newsList != null && newsList.size() > 0) {
            // Items leave in arrival order; an empty queue yields null.
            return newsList.remove(0);
        }
        return null;
    }
}
