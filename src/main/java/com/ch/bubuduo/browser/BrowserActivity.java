/*
 * Shows the URL passed in the "AD_URL" extra in a web view, with a progress bar and an action bar.
 * onInit reads the extra, wires the up button, installs the clients and then loads the page. Links
 * that are not web URLs and downloads that are not .apk files go to other apps through
 * ACTION_VIEW. Up and back step through web history first, and the first step back reveals a close
 * button that finishes the activity at once.
 */
package com.ch.bubuduo.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.base.controller.BaseActivity;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.webview.BaseWebView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.DeepLinkHandler;

public class BrowserActivity extends BaseActivity {
    protected BaseWebView webView;
    protected ProgressBar progressBar;
    protected String url;
    private View titleView;

    /**
     * Does nothing for a null activity. The url is stored as given, null included, and read back
     * in onInit.
     */
    public static void start(BaseActivity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("AD_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int rootViewId() {
        return R.id.browser;
    }

    @Override
    public int layoutId() {
        return R.layout.browser;
    }

    @Override
    public void onInit() {
        // The clients are installed before loadUrl, so the first page already gets progress and
        // link handling.
        url = getIntent().getStringExtra("AD_URL");
        webView = findView(R.id.browser_web);
        progressBar = findView(R.id.browser_progress);
        titleView = findView(R.id.base_actionbar_title);
        View upView = findView(R.id.base_actionbar_up);
        upView.setEnabled(true);
        upView.setOnClickListener(this::onUpClicked);
        initWebClients();
        webView.loadUrl(url);
    }

    private void onUpClicked(View view) {
        goBackOrFinish();
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy. Clearing the field makes a repeat call
        // skip the destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    protected void initWebClients() {
        //进度条回调
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 hides the bar, and any lower value shows it again. A new page load therefore
                // brings the bar back, e.g. 100 then 10 shows it at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

        //控制链接点击
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not web URLs are handed to whichever app takes their scheme.
                // Returning true stops the web view from loading them even when no app is found,
                // in which case the exception is only printed. Web URLs fall through to the
                // default handling.
                if (!DeepLinkHandler.isWebUrl(url)) {
                    //直接打开外链接
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // A download can be reported after the activity is destroyed. Starting a download
                // or an activity is skipped then.
                if (isDestroyed()) {
                    return;
                }
                // The choice rests only on the URL's ending. "a.apk" is downloaded, while
                // "a.apk?v=2" takes the ACTION_VIEW branch.
                if (url.endsWith(".apk")) {
                    ToastUtils.show("开始下载");
                    DownloadHelper.getInstance().download(url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The first in-page back step creates, wires and shows the close button once. After that it
     * stays visible, and when there is no history left, back finishes the activity.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (closeView == null) {
                closeView = findView(R.id.base_actionbar_close);
                closeView.setEnabled(true);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                ViewInflater.show(closeView);
            }
        } else {
            finish();
        }
    }

    /**
     * Null until the first back step that goes through web history.
     */
    protected View closeView;
}
