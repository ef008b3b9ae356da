/*
 * Feed entry for a BaseNews payload. Each accessor checks for a NewsKH payload, reads the matching
 * NewsKH field, and otherwise returns "", 0 or false. isLikeable follows the same check, so likes
 * are only shown for NewsKH items.
 */
package com.ch.bubuduo.model.feed;

import com.ch.bubuduo.model.BaseNews;
import com.ch.bubuduo.model.VmNews;

public class NewsFeedItem extends FeedItem<BaseNews> {

    private boolean pending = false;

    public NewsFeedItem(BaseNews news) {
        this.data = news;
    }

    /**
     * 获取封面图
     * @return url for image
     */
    @Override
    public String getThumbUrl() {
        if (this.data instanceof VmNews.NewsKH) {
            return ((VmNews.NewsKH) this.data).thumbImage;
        }
        return "";
    }


    /**
     * 获取作者
     * @return String
     */
    public String getAuthor() {
        if (this.data instanceof VmNews.NewsKH) {
            return ((VmNews.NewsKH) this.data).uperName;
        }
        return "";
    }


    /**
     * 获取地址
     * @return String
     */
    public String getUrl() {
        if (this.data instanceof VmNews.NewsKH) {
            return ((VmNews.NewsKH) this.data).url;
        }
        return "";
    }


    /**
     * 获取浏览数
     * @return int
     */
    @Override
    public int getViewCount() {
        if (this.data instanceof VmNews.NewsKH) {
            return ((VmNews.NewsKH) this.data).views;
        }
        return 0;
    }


    /**
     * 获取评论数量
     * @return int
     */
    public int getCommentCount() {
        if (this.data instanceof VmNews.NewsKH) {
            return ((VmNews.NewsKH) this.data).commentNum;
        }
        return 0;
    }


    @Override
    public String getTitle() {
        // Unlike the other accessors, this one calls data directly, so data must not be null here.
        return data.getTitle();
    }

    @Override
    public int getLikeCount() {
        if (isLikeable()) {
            // This cast is safe only because isLikeable has just confirmed a NewsKH payload.
            return ((VmNews.NewsKH) data).upvoteNum;
        }
        return 0;
    }

    @Override
    public boolean isLiked() {
        if (isLikeable()) {
            return ((VmNews.NewsKH) data).hasUpvoted;
        }
        return false;
    }


    @Override
    public boolean isLikeable() {
        return this.data instanceof VmNews.NewsKH;
    }



    @Override
    public int getType() {
        // Every instance reports the same fixed type id, 101.
        return 101;
    }
}
