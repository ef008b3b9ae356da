/*
 * Generic feed entry that wraps a data object. Subclasses must give an adapter type id, a cover
 * image URL and a view count, and the like methods default to zero, not liked and not likeable.
 */
package com.ch.bubuduo.model.feed;

public abstract class FeedItem<T> {
    protected T data;

    /**
     * 判断是否含有数据
     */
    public boolean hasData() {
        // False when no payload was set.
        return data != null;
    }

    /**
     * 获取数据
     * @return Object
     */
    public T getData() {
        return data;
    }


    /**
     * 获取数据适配器中的类型id
     */
    public abstract int getType();


    /**
     * 获取封面图地址
     */
    public abstract String getThumbUrl();


    /**
     * 获取浏览数
     */
    public abstract int getViewCount();


    /**
     * 如果需要，请重写以下方法
     */
    public String getTitle() {
        return "";
    }

    /**
     * 获取点赞数，默认0
     */
    public int getLikeCount() {
        return 0;
    }


    /**
     * 是否已点赞
     * @return boolean 默认false
     */
    public boolean isLiked() {
        return false;
    }


    /**
     * 是否可以点赞
     * @return boolean 默认false
     */
    public boolean isLikeable() {
        return false;
    }


}
