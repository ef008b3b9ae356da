/*
 * Compound button for video ads that shows either a gray detail layout or a progress bar with a
 * status label and a left or right icon. The ad_video_button layout is inflated and its children
 * bound once, in the three-argument constructor, which the other two constructors reach by
 * chaining. setStatus switches the whole look between numbered states. setProgress drives the
 * download display: it calls setStatus(3) the first time it runs and setStatus(5) once progress
 * reaches 99 or 100. showProgressWithAnimation fades the progress area in on its own, without
 * changing the status.
 */
package com.ch.bubuduo.controller.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ch.bubuduo.R;

import java.util.Locale;

public class VideoADButton extends RelativeLayout {

    /**
     * Last value passed to setStatus, including values outside 0 to 12.
     */
    private int status;
    /**
     * True once setProgress has switched the view into the downloading look; setStartDownLoad can
     * clear it so the next setProgress applies that look again.
     */
    private boolean startDownLoad = false;

    private TextView statusText;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private RelativeLayout grayLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;

    private TextView grayText;

    /**
     * Only constructor that inflates; both shorter constructors end here, with a null attribute
     * set and defStyle 0 where they were not given.
     */
    public VideoADButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public VideoADButton(Context context) {
        this(context, null);
    }

    public VideoADButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // attachToRoot true makes the layout's children children of this button, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_video_button, this, true);
        grayLayout = findViewById(R.id.ad_video_rl_gray);
        progressLayout = findViewById(R.id.ad_video_rl_progress);
        grayText = findViewById(R.id.ad_video_tv_gray);
        statusText = findViewById(R.id.ad_video_tv_status);
        leftIcon = findViewById(R.id.ad_video_tv_left);
        rightIcon = findViewById(R.id.ad_video_tv_right);
        progressBar = findViewById(R.id.ad_video_progress);
    }

    /**
     * Takes a percentage; on the first call, status 3 sets the bar to 100, and the next line then
     * overwrites that with the real value.
     */
    public void setProgress(int progress) {
        if (!startDownLoad) {
            startDownLoad = true;
            setStatus(3);
        }
        progressBar.setProgress(progress);
        // %% prints a literal percent sign, so 42 renders as 下载42%; Locale.CHINA fixes how the
        // number is formatted.
        statusText.setText(String.format(Locale.CHINA, "下载%s%%", progress));
        // Both 99 and 100 switch to status 5, which fills the bar and replaces the percentage with
        // the install label. A later call with a lower value would write the percentage again
        // while keeping status 5's icon and colors.
        if (progress == 99 || progress == 100) {
            setStatus(5);
        }
    }

    /**
     * Clearing the flag makes the next setProgress reapply status 3 before it updates the bar.
     */
    public void setStartDownLoad(boolean startDownLoad) {
        this.startDownLoad = startDownLoad;
    }

    /**
     * Each case sets every view it styles, so the states can follow one another in any order.
     * grayText is made visible for every value, which undoes showProgressWithAnimation.
     */
    public void setStatus(int status) {
        this.status = status;
        grayText.setVisibility(VISIBLE);
        switch (status) {
            // State 0 shows only the gray detail layout and hides the progress area.
            case 0:
                grayLayout.setVisibility(VISIBLE);
                progressLayout.setVisibility(GONE);
                grayText.setText("查看详情");
                break;
            // States 2 to 7 use white text and the colored drawable. State 1 is the gray form of
            // state 3, and states 8 to 12 are gray forms of states 2, 4, 5, 6 and 7, in that
            // order.
            case 1:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                // Every state except 4 and 9 forces the bar to 100.
                progressBar.setProgress(100);
                statusText.setText("立即下载");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_download_gray);
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            case 2:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("查看详情");
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                leftIcon.setVisibility(GONE);
                rightIcon.setVisibility(VISIBLE);
                rightIcon.setImageResource(R.mipmap.icon_ad_video_button_arrow_white);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            case 3:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("立即下载");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_download);
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            // Resume state sets no progress, so the bar keeps the value where the download
            // stopped.
            case 4:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                statusText.setText("继续下载");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_download);
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            case 5:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("开始安装");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_enter);
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            case 6:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("打开应用");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_enter);
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            case 7:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("立即预约");
                leftIcon.setVisibility(GONE);
                rightIcon.setVisibility(VISIBLE);
                rightIcon.setImageResource(R.mipmap.icon_ad_video_button_arrow_white);
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress));
                break;
            // Gray counterpart of state 2: same label and right arrow, but with gray text, a gray
            // arrow and the gray drawable.
            case 8:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("查看详情");
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                leftIcon.setVisibility(GONE);
                rightIcon.setVisibility(VISIBLE);
                rightIcon.setImageResource(R.mipmap.icon_ad_video_button_arrow_gray);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            // Gray counterpart of state 4; like it, it keeps the current bar value.
            case 9:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                statusText.setText("继续下载");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_download_gray);
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            case 10:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("开始安装");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_enter_gray);
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            case 11:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("打开应用");
                leftIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                leftIcon.setImageResource(R.mipmap.icon_ad_video_button_enter_gray);
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            case 12:
                grayLayout.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                statusText.setText("立即预约");
                leftIcon.setVisibility(GONE);
                rightIcon.setVisibility(VISIBLE);
                rightIcon.setImageResource(R.mipmap.icon_ad_video_button_arrow_gray);
                statusText.setTextColor(Color.parseColor("#8E8E8E"));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_ad_video_progress_gray));
                break;
            // Unknown values change nothing besides storing status and showing grayText.
            default:
                break;
        }
    }

    /**
     * Hides the gray text and fades the progress area from transparent to opaque over 1000 ms.
     * grayLayout and the labels are left as they are, so the current status decides what appears.
     */
    public void showProgressWithAnimation() {
        grayText.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        progressLayout.startAnimation(alphaAnimation);
    }

    /**
     * Replaces the status label only; a later setStatus or setProgress overwrites this text.
     */
    public void setText(String text) {
        statusText.setText(text);
    }
}
