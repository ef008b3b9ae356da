/*
 * Binds one news feed entry to a mini video page: author line, comment and like counts, share
 * button and the video player. bindViews looks up the child views once, then bindData fills them
 * for a position; the news part and the like part are handled separately. Binding only goes ahead
 * while controllerHolder reports a valid MiniVideoController. Player state callbacks write the
 * controller's resumed and loadingMore flags and this holder's playStartTime.
 */
package com.ch.bubuduo.minivideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.helper.ViewInflater;
import com.android.base.util.ObjectChecks;
import com.android.base.view.RecyclerView;
import com.android.base.view.radius.RadiusTextView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.controller.minivideo.MiniVideoController;
import com.ch.bubuduo.model.BaseNews;
import com.ch.bubuduo.model.VmNews;
import com.ch.bubuduo.model.feed.FeedItem;
import com.ch.bubuduo.model.feed.NewsFeedItem;
import com.ch.bubuduo.utils.ValueHolder;
import com.meltezo.player.base.listener.ProgressChangeListener;
import com.meltezo.player.base.listener.VideoStateListener;
import com.meltezo.player.minivideo.MiniVideoView;

public class NewsViewHolder extends RecyclerView.BaseViewHolder {
    private RelativeLayout videoLayout;
    public MiniVideoView player;
    private RadiusTextView sourceView;
    private TextView commentView;
    private ImageView shareView;
    private TextView thumbUpView;


    private ImageView thumbView;
    /**
     * Starts at -1 and is public, so other code can read what the progress listener stores.
     */
    public int progress = -1;
    private long playStartTime;
    /**
     * Holds the controller indirectly, so each check and callback reads the current value instead
     * of keeping one captured at construction.
     */
    private ValueHolder<MiniVideoController> controllerHolder;

    public NewsViewHolder(ValueHolder<MiniVideoController> controllerHolder, ViewGroup parent, int layoutId){
        super(parent, layoutId);
        this.controllerHolder = controllerHolder;
    }


    /**
     * Asks the holder whether the controller it holds right now is valid; the answer can change
     * between calls.
     */
    private boolean canBind() {
        return controllerHolder.isValid(
                controllerHolder.get());
    }

    @Override
    public void bindViews() {
        videoLayout = findItemView(R.id.video_layout);
        player = findItemView(R.id.mini_video_detail_player);
        sourceView = findItemView(R.id.mini_video_detail_source);

        thumbUpView = findItemView(R.id.mini_video_detail_thumb_up);
        commentView = findItemView(R.id.mini_video_detail_comment);
        shareView = findItemView(R.id.mini_video_detail_share);

        // The thumbnail ImageView is built only once, and only if a valid controller can supply a
        // Context; otherwise it stays null.
        if (thumbView == null && canBind()) {
            thumbView = new ImageView(controllerHolder.get().getContext());
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Asks the RecyclerView not to recycle this holder.
        setIsRecyclable(false);

        thumbUpView.setOnClickListener(this);
    }
    

    @Override
    public void bindData(int i) {
        // The item must be a NewsFeedItem, or the cast throws ClassCastException.
        FeedItem item = (FeedItem) getItem(i);
        bindNewsData(i, (NewsFeedItem) item);

        if (item.isLikeable()) {
            ViewInflater.show(thumbUpView);
            // A count of zero shows an empty label instead of "0".
            if (item.getLikeCount() == 0) {
                thumbUpView.setText("");
            } else {
                thumbUpView.setText(String.valueOf(item.getLikeCount()));
            }
            thumbUpView.setSelected(item.isLiked());
        } else {
            ViewInflater.hide(thumbUpView);
        }
    }


    private void bindNewsData(int i, NewsFeedItem item) {
        BaseNews news = item.getData();
        // Without a valid controller or news payload, the method returns and the views keep
        // whatever a previous bind left in them.
        if (!canBind() || null == news) {
            return;
        }

        videoLayout.setVisibility(View.VISIBLE);
        sourceView.setText(String.format("作者: %s", item.getAuthor()));

        String commentNumText = "";
        // The count is shown only when it is positive; for example 12 gives "12", and 0 or a
        // negative value gives "".
        if (item.getCommentCount() > 0) {
            commentNumText += item.getCommentCount();
        }
        commentView.setText(commentNumText);
        // The news object is stored as the tag, so the shared click handler can tell which item
        // was clicked.
        commentView.setTag(news);
        commentView.setOnClickListener(this);

        shareView.setTag(news);
        shareView.setOnClickListener(this);
        // The share view still gets its tag and listener, but it stays hidden.
        ViewInflater.hide(shareView);

        bindVideo(item);
    }



    private void bindVideo(NewsFeedItem item) {
        // The URL is set only for NewsKH payloads; for other types the player keeps any URL set
        // before.
        if (item.getData() instanceof VmNews.NewsKH) {
            player.setUrl(item.getUrl());
        }

        player.getVideoController().setOnProgressChangeListener(new ProgressChangeListener() {
            @Override
            public void onProgressChanged(int duration, int position, int bufferPercentage) {
                if (NewsViewHolder.this.progress < 100) {
                    NewsViewHolder.this.progress = duration;
                }
            }

        });
        player.setThumb(item.getThumbUrl());
        player.setVideoStateListener(new VideoStateListener() {
            MiniVideoController controller;

            @Override
            public void onPlayStateChanged(int videoState) {
                // The controller is read again on each callback, and callbacks that arrive while
                // it is null are ignored.
                controller = controllerHolder.get();
                if (ObjectChecks.isNull(controller)) return;

                switch (videoState) {
                    case 1:
                        // State 1 records the wall-clock start time in this holder.
                        playStartTime = System.currentTimeMillis();
                        break;
                    case 3:
                        // States 3, 4 and 5 only change the controller's resumed and loadingMore
                        // flags.
                        controller.resumed = false;
                        controller.loadingMore = true;
                        break;
                    case 4:
                        controller.loadingMore = false;
                        break;
                    case 5:
                        controller.resumed = true;
                        break;
                }
            }

            @Override
            public void onPlayerStateChanged(int videoState) {
            }
        });


    }


    @Override
    public void onEvent(int id, int position, View message) {

    }

}
