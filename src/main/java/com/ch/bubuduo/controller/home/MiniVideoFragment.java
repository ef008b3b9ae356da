/*
 * Shows a two-column grid of mini videos drawn from the shared NewsCache. loadData asks
 * NewsCache.requestNews for content; on success buildItems takes pageSize news items through
 * takeNext and showList appends them or replaces the list, and on failure showError picks feedback
 * based on whether the load was load-more, a pull-to-refresh or the first load. The two flags
 * refresh and loadMore carry that mode through every step of the load. Tapping a video opens
 * MiniVideoController on a copy of the list; when it returns, the grid scrolls to the index it
 * reports and rebinds that row and its neighbours.
 */
package com.ch.bubuduo.controller.home;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.util.CollectionUtils;
import com.android.base.util.LoadCallback;
import com.android.base.controller.BaseController;
import com.android.base.helper.TextSpanHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.view.CHGridLayoutManager;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.ImageUtils;
import com.ch.bubuduo.config.NewsCache;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.minivideo.MiniVideoController;
import com.ch.bubuduo.model.BaseNews;
import com.ch.bubuduo.model.feed.FeedItem;
import com.ch.bubuduo.model.feed.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MiniVideoFragment extends HomeTabController implements MiniVideoController.NewsCallback {
    protected RecyclerView videoList;
    private RelativeLayout loadContainer;
    private View loadContent;
    private TextView loadAgainButton;

    /**
     * Number of items buildItems takes from the cache for each load.
     */
    private int pageSize = 10;

    /**
     * Backing list shared with the adapter; showList, onNewsLoaded and buildItems all change it in
     * place.
     */
    private List<FeedItem> items;


    /**
     * Set once a forced refresh has replaced the list.
     */
    private boolean refreshed;

    /**
     * Set to the first holder bound after a refresh; refresh clears it so the next bind sets it
     * again.
     */
    private MiniVideoViewHolder playingHolder;

    public static MiniVideoFragment newInstance(HomeController controller) {
        MiniVideoFragment f = new MiniVideoFragment();
        f.homeController = controller;
        return f;
    }

    @Override
    public void initViews() {
        super.initViews();
        getSwipeBackLayout().setEnableGesture(false);
        videoList = findView(getListId());
        loadContainer = findView(R.id.tab_mini_video_load_container);
        loadContent = findView(R.id.tab_mini_video_load_content);
        loadAgainButton = findView(R.id.tab_mini_video_load_again);
        // Retry uses the first-load mode, so a second failure shows the retry button again.
        loadAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false, false);
            }
        });
        videoList.addItemDecoration(new SpaceItemDecoration(2));
        GridLayoutManager layoutManager = new CHGridLayoutManager(getActivity(), 2);
        // Every position takes one of the two spans, so each row holds two items whatever their
        // view type.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        videoList.setLayoutManager(layoutManager);
        videoList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }).setLoadMoreListener(new BackListener() {
            @Override
            public void back() {
                // The load-more flag is reset as soon as the request is issued, not when the data
                // arrives.
                loadData(false, true);
                videoList.setLoadingMore(false);
            }
        }).setAdapter(new RecyclerView.BaseAdapter(items = new ArrayList<>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                        return new MiniVideoViewHolder(parent, R.layout.mini_video_item);
                    }
                }

        ) {
            @Override
            public RecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // view type 101 gets its holder from a separate factory
                if (viewType != 101) {
                    return super.onCreateViewHolder(parent, viewType);
                }
                return createHolder(new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                        return new MiniVideoViewHolder(parent, R.layout.mini_video_item);
                    }
                }, parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // The view type comes from each FeedItem's own type, which onCreateViewHolder
                // checks for 101.
                return ((FeedItem) getItems().get(position)).getType();
            }

            @Override
            public void onViewAttachedToWindow(final RecyclerView.BaseViewHolder holder) {
                super.onViewAttachedToWindow(holder);

                try {
                    int pos = holder.getAdapterPosition();
                    if (pos > -1 && items.get(pos) instanceof NewsFeedItem) {
                        BaseNews news = (BaseNews) items.get(pos).getData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // First load, made with neither the refresh flag nor the load-more flag.
        loadData(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShow() {
        super.onShow();
        EventTracker.trackPage("");
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    private void loadData(final boolean refresh, final boolean loadMore) {
        NewsCache.getInstance().requestNews(new LoadCallback() {

            @Override
            public boolean onLoadSuccess() {
                // When loadMore is false, buildItems clears items before new entries are built.
                List<FeedItem> data = buildItems(loadMore);
                showList(data, loadMore, refresh);
                return false;
            }

            @Override
            public boolean onLoadFailure() {
                showError(loadMore, refresh);
                return super.onLoadFailure();
            }
        }, loadMore);
    }

    private void scrollToTop() {
        if (videoList != null) {
            videoList.scrollToPosition(0);
        }
    }

    /**
     * Resets the first bound holder, scrolls back to the top and shows the refresh spinner before
     * loading in refresh mode.
     */
    public void refresh() {
        playingHolder = null;
        scrollToTop();
        if (videoList == null) {
            // Falls back to looking up the same id that getListId returns.
            videoList = findView(R.id.videos);
        }
        if (videoList != null) {
            videoList.setRefreshing(true);
        }
        loadData(true, false);
    }


    @Override
    public boolean isGestureEnabled() {
        return super.isGestureEnabled();
    }

    private void showList(List<FeedItem> list, boolean loadMore, boolean forceUpdate) {
        int size = 0;
        if (loadContainer != null) {
            loadContainer.setVisibility(View.GONE);
        }
        if (loadMore) {
            getLoadingView().hide();
        } else {
            videoList.setRefreshing(false);
        }
        // An empty result leaves the current items untouched and only shows a toast; a refresh
        // with data clears the list first, so the new page replaces the old one instead of being
        // added to it.
        if (CollectionUtils.isNotEmpty(list)) {
            size = items.size();
            if (forceUpdate) {
                items.clear();
                refreshed = true;
            }
            items.addAll(list);
            videoList.getAdapter().notifyDataSetChanged();
        } else {
            ToastUtils.show("");
        }
    }

    /**
     * A failed load-more hides the loading view and shows a toast, a failed refresh stops the
     * spinner and shows a toast, and a failed first load shows the retry button in place of the
     * loading content.
     */
    private void showError(boolean loadMore, boolean forceUpdate) {
        if (loadMore) {
            getLoadingView().hide();
            ToastUtils.show("");
        } else if (forceUpdate) {
            videoList.setRefreshing(false);
            ToastUtils.show("");
        } else {
            if (loadContent != null) {
                loadAgainButton.setVisibility(View.VISIBLE);
                loadAgainButton.setText(TextSpanHelper.of("").build());
                loadContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mini_videos;
    }


    protected int getListId() {
        return R.id.videos;
    }


    /**
     * Appends items delivered through MiniVideoController.NewsCallback and rebinds the whole grid.
     */
    @Override
    public void onNewsLoaded(List<FeedItem> data) {
        items.addAll(data);
        videoList.getAdapter().notifyDataSetChanged();
    }

    public class MiniVideoViewHolder extends RecyclerView.BaseViewHolder {


        private ImageView coverView;
        private TextView titleView;
        private TextView playedView;
        private TextView thumbUpView;


        public MiniVideoViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bindViews() {
            coverView = findItemView(R.id.image);
            titleView = findItemView(R.id.title);
            playedView = findItemView(R.id.played);
            thumbUpView = findItemView(R.id.thumb_up);
        }

        @Override
        public void bindData(int dataIndex) {

            FeedItem item = (FeedItem) getItem(dataIndex);
            // Items that hold no data are not bound at all, so the holder keeps whatever it showed
            // before.
            if (item != null && !item.hasData()) {
                return;
            }
            if (playingHolder == null) {
                playingHolder = this;
            }
            ImageUtils.loadImageSized(
                    MiniVideoFragment.this, item.getThumbUrl(), coverView, true,
                    R.mipmap.bg_mini_video, R.mipmap.bg_mini_video);

            titleView.setText(item.getTitle());
            String viewStr;
            // Counts above 10000 are divided by 10000.0 before formatting; for example, 25000
            // becomes 2.5, while 10000 itself is shown as the plain number.
            if (item.getViewCount() > 10000) {
                viewStr = String.format(Locale.CHINA, "", (double) (item.getViewCount()) / 10000.0);
            } else {
                viewStr = item.getViewCount() + "";
            }

            playedView.setText(viewStr);
            if (item.isLikeable()) {
                // A like count of zero gets its own text instead of the digit 0; items that can't
                // be liked hide the view.
                if (item.getLikeCount() == 0) {
                    thumbUpView.setText("");
                } else {
                    thumbUpView.setText(String.valueOf(item.getLikeCount()));
                }
                ViewInflater.show(thumbUpView);
            } else {
                ViewInflater.hide(thumbUpView);
            }


        }


        @Override
        public void onItemClick(int headIndex, int newsIndex) {

            FeedItem item = (FeedItem) getItem(headIndex);
            if (item != null && !item.hasData()) {
                return;
            }
            if (item.getData() instanceof BaseNews) {
                // The controller gets a copy of items, so any changes it makes to its own list
                // don't alter this adapter's data.
                MiniVideoController controller = MiniVideoController.newInstance(MiniVideoFragment.this, new ArrayList<>(items), newsIndex).self();

                open(controller.setResultListener(new BaseController.ResultListener() {
                    @Override
                    public void onResult(BaseController.Result result) {
                        // A successful result carries the index the grid should return to.
                        if (!result.isSuccess()) return;


                        final int target = (int) result.getValue();
                        // After 200 ms the grid scrolls to the target and rebinds it along with
                        // any neighbour that exists; for example, target 0 skips the row before it
                        // and rebinds rows 1 and 0.
                        videoList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (target != -1 && target < CollectionUtils.size(items)) {
                                    videoList.smoothScrollToPosition(target);

                                    if (target - 1 >= 0) {
                                        videoList.getAdapter().notifyItemChanged(target - 1);
                                    }
                                    if (target + 1 < CollectionUtils.size(items)) {
                                        videoList.getAdapter().notifyItemChanged(target + 1);
                                    }
                                    videoList.getAdapter().notifyItemChanged(target);
                                }
                            }
                        }, 200);
                    }
                }));
                EventTracker.trackNews(((BaseNews) item.getData()).getId());
            }
        }
    }

    /**
     * Builds one page by taking pageSize news items from the cache and wrapping each in a
     * NewsFeedItem; for a load that is not load-more, it clears the current items first.
     */
    private List<FeedItem> buildItems(boolean loadMore) {
        if (!loadMore && items != null)
            items.clear();

        List<FeedItem> feeds = new ArrayList<>();

        for (int i = 0; i < pageSize; i++) {

            BaseNews news = NewsCache.getInstance().takeNext();
            feeds.add(new NewsFeedItem(news));
        }

        return feeds;
    }

    /**
     * Converts the dp value to pixels once; each item gets that space on the left and right, none
     * on top and twice that space at the bottom, so 2 dp gives 4 dp below.
     */
    public static class SpaceItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = ViewInflater.dp2px(space);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull android.support.v7.widget.RecyclerView parent,
                @NonNull android.support.v7.widget.RecyclerView.State state) {
            outRect.set(space, 0, space, space * 2);
        }
    }
}
