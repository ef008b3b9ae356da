/*
 * Shows download progress for an app update as a panel added through the activity's WindowManager
 * at the bottom of the screen, not as a Dialog. The layout is inflated once in the constructor, so
 * setProgress and setVersion work whether or not the panel is showing. show adds the panel to the
 * window, and dismiss, which the close icon also reaches, removes it; the showing flag keeps each
 * add paired with one remove.
 */
package com.ch.bubuduo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.helper.TextSpanHelper;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;

import java.util.Locale;

public class UpdateDialog implements View.OnClickListener {

    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout rootView;
    private ProgressBar progressBar;
    private TextView percentText, downloadText;
    private boolean showing;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so keys and touches outside the panel still reach the
        // activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        inflateView();
    }

    public UpdateDialog show() {
        // The showing guard prevents a second addView of the same view, which would throw.
        if (!showing && windowManager != null && layoutParams != null) {
            try {
                windowManager.addView(inflateView(), layoutParams);
                // Set only after addView succeeds, so a failed add leaves the panel free to be
                // shown again.
                showing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public void dismiss() {
        if (showing && windowManager != null && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            showing = false;
        }
    }

    public void setProgress(int progress) {
        if (progressBar!=null) {
            progressBar.setProgress(progress);
        }
        if (percentText!=null) {
            // Example: 42 becomes "42%"; %% is the literal percent sign, and a fixed locale keeps
            // the digits ASCII.
            percentText.setText(String.format(Locale.CHINA, "%d%%", progress));
        }
    }

    public void setVersion(String versionName) {
        if (downloadText!=null) {
            String version = "正在下载：" + App.getInstance().getString(R.string.app_name) + versionName + "版本";
            downloadText.setText(TextSpanHelper
                    .of(version)
                    .color(Color.parseColor("#FF5645"), 0, 5)
                    .build());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_download) {
            dismiss();
        }
    }

    private View inflateView() {
        // Inflates only once; later calls, including the one in show, return the same root.
        if (rootView==null && activity!=null) {
            rootView = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.__download_progress, null);
            downloadText = rootView.findViewById(R.id.download_text);
            progressBar = rootView.findViewById(R.id.progress_download);
            percentText = rootView.findViewById(R.id.download_percent);
            ImageView closeIcon = rootView.findViewById(R.id.close_download);
            closeIcon.setOnClickListener(this);
        }
        return rootView;
    }
}
