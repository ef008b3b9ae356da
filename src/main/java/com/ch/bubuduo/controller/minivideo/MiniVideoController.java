/*
 * Shows feed items as full-screen pages in a vertical list, one NewsViewHolder per page, and plays
 * the video on the page currently selected. ViewPagerLayoutManager page events drive the flow:
 * selecting a page plays it, releasing a page releases its player, and reaching the second-to-last
 * item asks NewsCache for more news. New news is appended to the shared items list and handed to
 * the NewsCallback. newInstance supplies the list, the starting index and the callback, and
 * exitPage closes with the current index as the result. initViews registers the screen-off and
 * system-dialog receivers, and onDestroy unregisters them, cancels pending play retries and clears
 * the holder given to the view holders.
 */
package com.ch.bubuduo.controller.minivideo;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import com.android.base.broadcast.ScreenOffReceiver;
import com.android.base.controller.BaseController;
import com.android.base.controller.BasePresenter;
import com.android.base.util.CollectionUtils;
import com.android.base.util.NewsHolder;
import com.android.base.util.LoadCallback;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.NewsCache;
import com.ch.bubuduo.minivideo.NewsViewHolder;
import com.ch.bubuduo.model.BaseNews;
import com.ch.bubuduo.model.VmReadNews;
import com.ch.bubuduo.model.feed.FeedItem;
import com.ch.bubuduo.model.feed.NewsFeedItem;
import com.ch.bubuduo.receiver.HomeKeyReceiver;
import com.ch.bubuduo.utils.ValueHolder;
import com.ch.bubuduo.view.ViewPagerLayoutManager;
import com.meltezo.player.base.player.NetworkReporter;
import com.meltezo.player.minivideo.MiniVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MiniVideoController extends BaseController implements View.OnClickListener, HomeKeyReceiver.HomeKeyListener {

    public boolean resumed;

    protected NewsHolder<VmReadNews> newsList;

    /**
     * The list comes from the caller and is given to the adapter, and fetchNews appends to or
     * clears this same object.
     */
    private List<FeedItem> items;//数据的载体

    RecyclerView.BaseAdapter videoAdapter;

    private RecyclerView videoList;//展示视频list

    private ViewPagerLayoutManager layoutManager;//核心类，使RecyclerView拥有ViewPager的效果

    /**
     * Also returned as the page result by exitPage, and playAt may move it past empty items.
     */
    private int currentPosition;//当前播放页面的位置

    private NewsCallback listener;//加载列表完成后的回调

    private ScreenOffReceiver screenOffReceiver;//处理锁屏

    private HomeKeyReceiver dialogReceiver;//处理dialog
    /**
     * Gives view holders a reference to this controller. onDestroy clears it, so holders lose that
     * reference once the controller is destroyed.
     */
    private ValueHolder<MiniVideoController> weakSelf = new ValueHolder<>();

    public interface NewsCallback {
        void onNewsLoaded(List<FeedItem> newsList);
    }

    /**
     * How many news entries each fetchNews call takes from NewsCache.
     */
    private int preloadCount = 10;
    /**
     * Direction of the last page release; playAt uses it to step forward or back over an item that
     * has no data.
     */
    private boolean scrollDown = true;
    /**
     * Runs the delayed play retries, and onDestroy clears everything it has queued.
     */
    private Handler retryHandler = new Handler();

    public static MiniVideoController newInstance(NewsCallback callback, List<FeedItem> items, int index) {
        MiniVideoController controller = new MiniVideoController();
        controller.items = items;
        controller.currentPosition = index;
        controller.listener = callback;
        controller.keepAlive();
        return controller;
    }

    public MiniVideoController self() {
        newsList = newsList;
        return this;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_back: // 返回
                exitPage();
                break;
        }
    }

    @Override
    public void initViews() {
        // Must be set before the adapter builds any holder, since each holder receives weakSelf.
        weakSelf.set(this);

        getSwipeBackLayout().setEnableGesture(true);

        findView(R.id.iv_back).setOnClickListener(this);

        videoList = findView(R.id.videos);
        // Keeps three off-screen pages cached, so nearby pages are not rebuilt on every swipe.
        videoList.setItemViewCacheSize(3);
        layoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        videoList.setLayoutManager(layoutManager);

        videoAdapter = new RecyclerView.BaseAdapter(items, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                return new NewsViewHolder(weakSelf, parent, R.layout.mini_video_detail);
            }
        }) {
            @NonNull
            @Override
            public RecyclerView.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // 类型 101 使用列表项布局
                if (viewType == 101) {
                    return createHolder(new RecyclerView.ViewHolderFactory() {
                        @Override
                        public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                            return new NewsViewHolder(weakSelf, parent, R.layout.mini_video_detail_item);
                        }
                    }, parent, viewType);
                } else {
                    return super.onCreateViewHolder(parent, viewType);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The view type comes from each FeedItem. Type 101 gets the item layout; every
                // other type goes through the factory given to the constructor.
                return ((FeedItem) getItems().get(position)).getType();
            }
        };

        videoList.setAdapter(videoAdapter);

        videoList.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });



        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onInitComplete() {
                getCurrentNews();
            }

            @Override
            public void onPageRelease(boolean isDown, int position, View view) {
                // Records the swipe direction before the released page's player is released.
                loadingMore = false;
                scrollDown = isDown;
                getCurrentNews();
                pauseView(view);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom, View view) {
                // Reselecting the page already playing does nothing.
                if (currentPosition == position) {
                    return;
                }

                // Checks the old index, so a stale position past the end blocks playback of the
                // newly selected page.
                if (currentPosition >= items.size()) {
                    return;
                }

                currentPosition = position;
                playAt(position, view);

                // 将要播放倒数第二个视频的时候，去读取更多的新闻
                if (position == CollectionUtils.size(items) - 2) {
                    // For example, with 10 items, selecting position 8 appends 10 more.
                    loadVideos(true);
                }
            }
        });

        // Moves to the starting index before anything is played.
        scrollToItem(currentPosition);

        // Plays the starting page after 2 seconds, once the page has been laid out. Before then
        // findViewByPosition returns null and playAt would do nothing.
        addDisposable(Observable.just(1).delay(2, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        View rootView = layoutManager.findViewByPosition(currentPosition);
                        playAt(currentPosition, rootView);
                    }
                }));

        registerReceivers();
    }

    public boolean loadingMore;

    private void loadVideos(final boolean isLoadMore) {
        NewsCache.getInstance().requestNews(new LoadCallback() {
            @Override
            public boolean onLoadSuccess() {
                // Runs once NewsCache reports success; the callback gets only the newly fetched
                // entries, not the whole list.
                List<FeedItem> list = fetchNews(isLoadMore);
                if (listener != null) {
                    listener.onNewsLoaded(list);
                }
                return false;
            }
        }, isLoadMore);
    }

    private List<FeedItem> fetchNews(boolean isLoadMore) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // A refresh clears the list before refilling it, while a load-more only appends.
        if (!isLoadMore && items != null) {
            items.clear();
        }
        List<FeedItem> result = new ArrayList<>();
        // Each pass takes one entry from the cache, so one call uses preloadCount (10) entries.
        // The returned list wraps the same news in separate NewsFeedItem objects.
        for (int i = 0; i < preloadCount; i++) {
            BaseNews news = NewsCache.getInstance().takeNext();
            if (items != null) {
                items.add(new NewsFeedItem(news));
            }
            result.add(new NewsFeedItem(news));
        }
        return result;
    }

    private void registerReceivers() {
        // 处理锁屏
        screenOffReceiver = new ScreenOffReceiver();
        getHostActivity().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // 监听系统对话框关闭
        dialogReceiver = new HomeKeyReceiver();
        getHostActivity().registerReceiver(dialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        HomeKeyReceiver.addListener(this);
    }

    public void scrollToItem(int position) {
        try {
            // A target at or before the first visible item, or past the last, jumps straight
            // there. A target inside the visible range scrolls by its child's top offset: with
            // first visible 4 and target 5, child 1's top is used. Any exception is caught and
            // printed.
            int firstVisiableItemIndex = layoutManager.findFirstVisibleItemPosition();
            int lastVisiableItemIndex = layoutManager.findLastVisibleItemPosition();
            if (position <= firstVisiableItemIndex) {
                videoList.scrollToPosition(position);
            } else if (position <= lastVisiableItemIndex) {
                int movedItemCount = position - firstVisiableItemIndex;
                int top = videoList.getChildAt(movedItemCount).getTop();
                videoList.scrollBy(0, top);
            } else {
                videoList.scrollToPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playAt(int position, View rootView) {
        // No view means the page is not laid out yet, so nothing plays and nothing is retried.
        if (rootView == null) {
            return;
        }
        MiniVideoView player = rootView.findViewById(R.id.mini_video_detail_player);
        // Checks the news at currentPosition, not the position argument; the two agree when
        // onPageSelected has just updated it.
        if (getCurrentNews() != null && player != null) {
            player.play();
        } else {
            FeedItem feed = CollectionUtils.isNotEmpty(items) && currentPosition < CollectionUtils.size(items) ? items.get(currentPosition) : null;

            if (feed == null || feed.getData() == null)
            {
                // Steps one item in the last swipe direction, staying inside the list. For
                // example, with scrollDown true and an empty item at 3, the retry moves to 4. At
                // either end the index stays put and the same item is retried.
                int next = scrollDown ? (currentPosition + 1) : (currentPosition - 1);

                if (!(next < 0 || CollectionUtils.size(items) <= next)) {
                    currentPosition = next;
                }

                scrollToItem(currentPosition);

                // Retries after one second so the scroll can finish and the new page's view
                // exists.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View rootView = layoutManager.findViewByPosition(currentPosition);
                        playAt(currentPosition, rootView);
                    }
                }, 1000);
            }
        }
    }

    private void pauseView(View rootView) {
        if (rootView == null) {
            return;
        }
        MiniVideoView player = rootView.findViewById(R.id.mini_video_detail_player);
        if (player != null) {
            // Releases the player rather than pausing it, so a released page starts from scratch
            // when shown again.
            player.release();
        }
    }

    public BaseNews getCurrentNews() {
        // Gives null for an empty list, an index past the end, or an item that is not a
        // NewsFeedItem.
        FeedItem feed = CollectionUtils.isNotEmpty(items) && currentPosition < CollectionUtils.size(items) ? items.get(currentPosition) : null;
        return feed != null && feed instanceof NewsFeedItem ? ((NewsFeedItem) feed).getData() : null;
    }

    @Override
    public void onHide() {
        // Network reporting follows visibility: paused when hidden, resumed in onShow.
        NetworkReporter.getInstance().pause();
        super.onHide();
    }

    @Override
    public void onShow() {
        NetworkReporter.getInstance().resume();
        super.onShow();
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued play retries so none runs after destruction.
        retryHandler.removeCallbacksAndMessages(null);
        unregisterReceivers();
        weakSelf.clear();
        NetworkReporter.getInstance().release();
    }

    private void unregisterReceivers() {
        getHostActivity().unregisterReceiver(screenOffReceiver);
        getHostActivity().unregisterReceiver(dialogReceiver);
        HomeKeyReceiver.removeListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return super.getPresenter();
    }

    private void exitPage() {
        // Returns 0 when the index has run past the end of a non-empty list. Otherwise the current
        // index, so with 5 items and index 3 the result is 3.
        if (CollectionUtils.isNotEmpty(items) && currentPosition >= items.size()) {
            setResult(Integer.valueOf(0)).close();
        } else {
            setResult(Integer.valueOf(currentPosition)).close();
        }
    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.mini_video_detail;
    }
}
