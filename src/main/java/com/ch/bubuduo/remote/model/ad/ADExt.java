/*
 * Holds the detail block of one ad as plain public fields: link and deeplink targets, text and
 * image data, reward and timing numbers, app download details and lists of tracking URLs. It has
 * no methods, so callers read and write the fields directly. The two transient fields at the end
 * keep click state on the client.
 */
package com.ch.bubuduo.remote.model.ad;

import com.ch.bubuduo.model.BaseVm;

import java.util.List;

public class ADExt extends BaseVm {

    public String clkUrl;      // 跳转url
    public String content;     //  文案
    public String logoUrl;      // 图片
    public String deeplinkUrl;
    public int style;           // 广告样式
    public int goldCondition;
    public boolean timeReward;
    public String detail;
    public String title;
    public String url;
    public boolean detailPageShare;
    public boolean openType;
    public int showAdSource;
    public String adSource;
    public int preType;
    public int shareTimes;
    public int jumpTimes;
    public int iconRight;
    public List<String> startDownloadMonitorUrls;
    public List<String> startInstallMonitorUrls;
    public List<String> finishDownloadMonitorUrls;
    public List<String> endInstallMonitorUrls;
    public List<String> appActiveMonitorUrls;
    public String viewId;

    public int extendType;
    public String downloadUrl;
    public String appPkgName;
    public String appId;
    public String buttonDesc;
    public String posId;
    public String videoSize;
    public int playNum;
    public List<String> impTrackUrl;
    public int rewardGold;
    public int readTime;
    public int onlyDeeplink;
    public List<String> clkTrackUrl;
    public boolean showCtaButton;
    public int gdtDownload;
    public int shareReadGold;
    public int shareType;
    public String deeplinkOpenType;
    public String deeplinkPkgName;
    public List<String> imgUrl;
    public int templateImgSize;
    public int styleType;
    public String adIcon;
    public String bakPosId;
    public int defaultAdTwiceJump;
    public int activationTime;
    public int twiceJumpTime;
    public boolean twiceJump;
    public int newOpenType;
    public String adTag;
    public String shareImgUrl;
    public int rewardType;

    /**
     * Marked transient, so serialization that honours the modifier skips this field and it keeps
     * only in-memory state.
     */
    public transient String clickId;

    /**
     * Transient like clickId, so after a serialize round trip it falls back to the default false.
     */
    public transient boolean hasClick;
}
