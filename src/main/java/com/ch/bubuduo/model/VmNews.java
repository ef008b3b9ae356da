/*
 * Response model for a news list, where each NewsKH entry holds an article or a video. NewsKH
 * supplies the fields that the feed layer reads (url, thumbImage, uperName, commentNum, upvoteNum,
 * hasUpvoted, views), and through BaseNews it meets TitledEntity with getId and getTitle. Side and
 * ThumbUrl are small nested value types.
 */
package com.ch.bubuduo.model;

import java.util.ArrayList;
import java.util.List;

public class VmNews extends BaseVm {
    public List<NewsKH> result;

    public static class NewsKH extends BaseNews {
        public static final int TYPE_ARTICLE = 0;//资讯
        public static final int TYPE_VIDEO = 1;//视频

        public static final int SOURCE_GM = 12;
        public static final int SOURCE_DF = 13;
        public static final int SOURCE_ZQ = 14;
        public static final int SOURCE_BQ = 15;
        public static final int SOURCE_TT_VIDEO = 20;
        public static final int SOURCE_HT_VIDEO = 21;
        public static final int SOURCE_YOUKU_VIDEO = 26;

        public boolean isCached = false;
        public int playMode;
        public long pubTime;
        public long exposureTime;

        public String uperAvatar;
        public String uperName;

        public String thumbImage;
        /**
         * Transient and starts as an empty list, so Java serialization leaves it out.
         */
        public transient List<Integer> avatars = new ArrayList<>();

        public String url;
        public String reportUrl;

        public int commentNum;
        public String id;
        public int isVideo;//是否是视频类型
        public int priority;
        public String requestId;
        public int upvoteNum;
        public boolean hasUpvoted;
        public boolean hasSelected;
        public String title;

        public String tags;
        public String duration; //视频时长
        public String flag;
        public int thumbMode;
        public String typeId;
        public String typeName;
        public int views;
        public int viewTimes;
        public int imgSize;
        public boolean gallery;

        public String lockPic;
        public String lockDesc;

        public List<Side> items;
        /**
         * Starts at -1 until a value is assigned.
         */
        public double wHScale = -1;


        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getTitle() {
            return this.title;
        }

        public static class Side extends BaseVm {
            public String name;
            public int num;
            public boolean selected;
            public long id;
        }
    }

    public static class ThumbUrl extends BaseVm {
        public String url;
    }
}
