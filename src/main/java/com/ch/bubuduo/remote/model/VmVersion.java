/*
 * Update-check response that also drives the upgrade UI. show chooses between a forced overlay and
 * a delayed optional dialog, both built on OverlayFragment, and either path starts DownloadHelper
 * with the shared callback. The callback opens an UpdateDialog when the download starts, feeds it
 * percent progress and closes it on completion or failure. Because the callback reads the activity
 * field, show must run first for that dialog to appear.
 */
package com.ch.bubuduo.remote.model;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.helper.download.DownloadTask;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.model.BaseVm;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.view.UpdateDialog;

import java.io.File;

public class VmVersion extends BaseVm {
    public String version;
    public String versionDot;
    public String url;
    public String desc;
    public int updateFlag;// 1: 强制更新; 其他非负值: 可选择更新

    /**
     * Set by show and read by the download callback to create the progress dialog; while it is
     * null, no dialog is created.
     */
    private transient Activity activity;

    private transient Handler handler;

    /**
     * True only when version is non-empty, parses to an integer above 111 and updateFlag is not
     * negative. Version "112" with flag 0 passes, while version "111" or flag -1 fails.
     */
    public boolean isUpdateAvailable() {
        return !TextUtils.isEmpty(version) && Integer.parseInt(version) > 111 && updateFlag >= 0;
    }

    public void show(final MainActivity mainActivity) {
        // The field is assigned before the null check, so a null argument also clears any activity
        // stored by an earlier call.
        activity = mainActivity;
        if (activity == null) {
            return;
        }

        if (isUpdateAvailable()) {
            // Flag 1 shows a blocking overlay that ignores the back key; any other non-negative
            // flag takes the branch below, which shows the optional dialog after 2000 ms.
            if (updateFlag == 1) {
                OverlayFragment.newInstance(R.layout.__upgrade_must)
                        .setDismissOnBack(false)
                        .setBackListener(new OverlayFragment.OnOverlayBackListener() {
                            @Override
                            public void back(OverlayFragment fragment, View addView) {
                                final TextView btn = addView.findViewById(R.id.btn);
                                final TextView exit = addView.findViewById(R.id.exit);
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.btn: {
                                                // The forced overlay is not dismissed here, so it
                                                // stays up while the download and its progress
                                                // dialog run.
                                                DownloadHelper.getInstance().download(url, version, callback);
                                                EventTracker.track("",
                                                        "");
                                                break;
                                            }
                                            case R.id.exit: {
                                                EventTracker.track("",
                                                        "");
                                                if (mainActivity != null) {
                                                    mainActivity.finish();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                };
                                btn.setOnClickListener(listener);
                                exit.setOnClickListener(listener);
                                EventTracker.track("");
                            }
                        }).show(mainActivity);
            } else {
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(mainActivity);
                    }
                }, 2000);

            }
        }
    }

    /**
     * Can be called directly, but it does not set the activity field; unless show ran first with a
     * non-null activity, the download shows no progress dialog.
     */
    public void showUpdateDialog(final MainActivity mainActivity) {
        OverlayFragment.newInstance(R.layout.__upgrade)
                .setBackListener(new OverlayFragment.OnOverlayBackListener() {
                    @Override
                    public void back(final OverlayFragment fragment, View addView) {
                        TextView desc = addView.findViewById(R.id.upgrade_desc);
                        ImageView close = addView.findViewById(R.id.close);
                        // This local view shadows the version field, so the field is reached below
                        // as VmVersion.this.version.
                        TextView version = addView.findViewById(R.id.version);
                        TextView btn = addView.findViewById(R.id.btn);
                        desc.setText(VmVersion.this.desc);
                        version.setText(VmVersion.this.versionDot);

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.btn: {
                                        DownloadHelper.getInstance().download(url, VmVersion.this.version, callback);
                                        // The overlay closes as soon as the download is requested;
                                        // progress then appears in the UpdateDialog that the
                                        // callback opens.
                                        OverlayFragment.dismiss(fragment);
                                        EventTracker.track("", "");
                                        break;
                                    }
                                    case R.id.close: {
                                        OverlayFragment.dismiss(fragment);
                                        EventTracker.track("", "");
                                        break;
                                    }
                                }
                            }
                        };
                        btn.setOnClickListener(listener);
                        close.setOnClickListener(listener);
                        // The root view shares the listener, but the switch acts only on the btn
                        // and close ids, so clicks elsewhere do nothing.
                        addView.setOnClickListener(listener);
                        EventTracker.track("");
                    }
                })
                .show(mainActivity);
    }

    /**
     * There is one callback per VmVersion; its dialog field holds the UpdateDialog opened by the
     * latest onStart.
     */
    private DownloadTask.Callback callback = new DownloadTask.Callback() {
        UpdateDialog dialog;

        @Override
        public void onFailure(String file) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onProgress(long progress, long total) {
            if (dialog != null) {
                // A zero total would divide by zero, so progress updates are skipped until the
                // length is known.
                if (total == 0) {
                    return;
                }
                // The product is computed as a long before the cast; for example, 512 of 2048
                // gives 25.
                int v = (int) (progress * 100 / total);
                dialog.setProgress(v);
            }
        }

        @Override
        public void onStart(long length) {
            if (activity != null) {
                // No dialog is created when activity is null, and the other callbacks skip their
                // work while dialog is null.
                dialog = new UpdateDialog(activity);
                dialog.setVersion(versionDot);
                dialog.show();
            }
        }

        @Override
        public void onComplete(File t) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
}
