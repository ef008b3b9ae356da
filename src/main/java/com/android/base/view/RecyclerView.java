/*
 * Adds load-more and refresh control to the support RecyclerView. Every constructor installs a
 * scroll listener that calls checkLoadMore when scrolling stops. That method fires the load-more
 * listener and sets loadingMore, which blocks later calls until setLoadingMore(false). Refresh
 * calls go to a SwipeRefreshLayout parent, which is looked up on first use. BaseAdapter makes
 * holders through a ViewHolderFactory; on each bind it links the holder to itself, runs bindViews
 * the first time and bindData every time, and BaseViewHolder routes clicks to onItemClick or
 * onEvent.
 */
package com.android.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.util.BackListener;

import java.util.List;

/**
 * A RecyclerView with pull-to-refresh (through the SwipeRefreshLayout around it in the layout) and
 * load-more: the load-more listener is called when a scroll stops at the last item.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    private SwipeRefreshLayout refreshLayout;
    private BackListener loadMoreListener;
    private boolean loadingMore;

    public RecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A layout manager set during super construction, such as one named in the XML attributes, is
     * kept; otherwise the list gets a vertical LinearLayoutManager.
     */
    private void init(Context context) {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull android.support.v7.widget.RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        Adapter adapter = getAdapter();
        // Does nothing while a load is running, when there is no listener, or when there are no
        // items or no laid-out children, since then there is no last child to inspect.
        if (loadMoreListener == null || loadingMore || adapter == null || adapter.getItemCount() == 0
                || getChildCount() == 0) {
            return;
        }
        // Example: with 20 items, if the last attached child is at adapter position 19, then 19 >=
        // 19 fires the listener; a child with no position gives -1 and never fires it.
        int lastPosition = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (lastPosition >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.back();
        }
    }

    /**
     * Replaces any current layout manager; returns this so calls can be chained.
     */
    public RecyclerView gridLayout(int spanCount) {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return this;
    }

    public RecyclerView setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Does nothing when the parent is not a SwipeRefreshLayout; otherwise it turns on
        // pull-to-refresh, which disableRefresh turns off again.
        SwipeRefreshLayout layout = findRefreshLayout();
        if (layout != null) {
            layout.setEnabled(true);
            layout.setOnRefreshListener(listener);
        }
        return this;
    }

    /** Sets the load-more callback, called once per scroll that stops at the last item until {@link #setLoadingMore}(false). */
    public RecyclerView setLoadMoreListener(BackListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * Passing true also blocks load-more, because checkLoadMore returns early while this flag is
     * set.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        SwipeRefreshLayout layout = findRefreshLayout();
        if (layout != null) {
            layout.setRefreshing(refreshing);
        }
    }

    public void disableRefresh() {
        SwipeRefreshLayout layout = findRefreshLayout();
        if (layout != null) {
            layout.setRefreshing(false);
            layout.setEnabled(false);
        }
    }

    /**
     * The adapter must be a BaseAdapter or null; any other adapter makes this cast throw
     * ClassCastException.
     */
    public BaseAdapter getBaseAdapter() {
        return (BaseAdapter) getAdapter();
    }

    private SwipeRefreshLayout findRefreshLayout() {
        // Once found, the layout is cached; a parent set later is not looked up again.
        if (refreshLayout == null && getParent() instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) getParent();
        }
        return refreshLayout;
    }

    public interface ViewHolderFactory {
        BaseViewHolder create(ViewGroup parent, int viewType);
    }

    /** Adapter over a list the caller keeps and changes; holders come from a {@link ViewHolderFactory}. */
    public static class BaseAdapter extends Adapter<BaseViewHolder> {

        /**
         * Held by reference, so later changes the caller makes to the list show up once the
         * adapter is notified; a null list gives zero items.
         */
        private final List<?> items;
        private final ViewHolderFactory factory;

        public BaseAdapter(List<?> items, ViewHolderFactory factory) {
            this.items = items;
            this.factory = factory;
        }

        public List<?> getItems() {
            return items;
        }

        public Object getItem(int position) {
            // A null list or a position out of range gives null instead of throwing.
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            return createHolder(factory, parent, viewType);
        }

        /**
         * A subclass can override this to choose a different factory for some view types.
         */
        public BaseViewHolder createHolder(ViewHolderFactory factory, ViewGroup parent, int viewType) {
            return factory.create(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Set on every bind, so getItem inside the holder works from the first bindViews or
            // bindData call onward.
            holder.adapter = this;
            if (!holder.viewsBound) {
                holder.viewsBound = true;
                holder.bindViews();
            }
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * A holder inflating its own layout. A click on the item calls {@link #onItemClick}, a click on a
     * child view that has this holder as its listener calls {@link #onEvent}.
     */
    public abstract static class BaseViewHolder extends ViewHolder implements View.OnClickListener {

        /**
         * Set by BaseAdapter when the holder is bound; until then getItem returns null.
         */
        private BaseAdapter adapter;
        private boolean viewsBound;

        public BaseViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            // Item clicks reach onClick through this; a child view must set the holder as its
            // listener to reach onEvent.
            itemView.setOnClickListener(this);
        }

        /** Looks up the item's views; called once, before the first {@link #bindData}. */
        public abstract void bindViews();

        public abstract void bindData(int position);

        /** Called when the item is clicked; both indexes are the item's position in the list. */
        public void onItemClick(int headIndex, int newsIndex) {
        }

        public void onEvent(int id, int position, View view) {
        }

        public <T extends View> T findItemView(int id) {
            return itemView.findViewById(id);
        }

        public Object getItem(int position) {
            return adapter == null ? null : adapter.getItem(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no adapter position, for example while it is being
            // removed, so the click is ignored.
            if (position == NO_POSITION) {
                return;
            }
            if (v == itemView) {
                onItemClick(position, position);
            } else {
                onEvent(v.getId(), position, v);
            }
        }
    }
}
