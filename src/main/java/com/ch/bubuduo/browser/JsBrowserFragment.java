package com.ch.bubuduo.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.base.controller.BaseController;
import com.android.base.helper.ActionBarHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.JsCallback;
import com.android.base.jsbridge.origin.BridgeWebViewClient;
import com.android.base.jsbridge.origin.BridgeWebViewNative;
import com.android.base.util.StringUtils;
import com.ch.bubuduo.R;
import com.ch.bubuduo.browser.js.JsBridgeData;
import com.ch.bubuduo.config.DeepLinkHandler;

public class JsBrowserFragment extends BaseController {
    protected BridgeWebViewNative webView;
    private ProgressBar progressBar;
    /**
     * Passed to DeepLinkHandler.handleUrl with every link click, and false unless set.
     */
    protected boolean inAppLinks;
    /**
     * Read only in createActionBar, so it must be set before initViews runs. When false the right
     * button is hidden.
     */
    protected boolean hasRightButton;
    /**
     * Starts empty, and newInstance replaces it.
     */
    protected String url = "";
    /**
     * When empty, page titles fill the action bar. When set, createActionBar uses it and page
     * titles are ignored.
     */
    private String title;
    protected View closeView;
    /**
     * Handed to every handleJsCall, which receives it along with the fragment and the callback.
     */
    private JsBridgeData bridgeData;

    public static JsBrowserFragment newInstance(String url) {
        JsBrowserFragment fragment = new JsBrowserFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bridge_browser;
    }

    @Override
    public void initViews() {
        // A subclass may return null here, so every later use of actionBar checks for null.
        actionBar = createActionBar();
        webView = findView(R.id.browser_js_web);
        progressBar = findView(R.id.browser_js_progress);
        webView.loadUrl(url);
        setupWebView();
    }

    private void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Same rule as the activity: 100 hides the bar, and any lower value shows it with
                // that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleParam) {
                super.onReceivedTitle(view, titleParam);
                if (StringUtils.isEmpty(title)) {
                    // Titles starting with "http", such as a bare URL shown while loading, are not
                    // shown.
                    if (actionBar != null && titleParam != null && !titleParam.startsWith("http")) {
                        actionBar.setTitle(titleParam);
                    }
                }
            }
        });

        //控制链接点击
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means DeepLinkHandler consumed the link and the web view loads
                // nothing.
                if (DeepLinkHandler.handleUrl(JsBrowserFragment.this, url, inAppLinks)) {
                    return true;
                }

                if (!DeepLinkHandler.isWebUrl(url)
                        // 允许h5跳app
                        && !url.startsWith("ne://")) {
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
                // Once the fragment is not attached, startActivity cannot run, so the download is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // Only a URL ending in ".apk" is downloaded. Any other URL, including one with a
                // query after ".apk", goes to ACTION_VIEW.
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

        // Each raw message string is parsed on its own. The result acts on this fragment and
        // replies through the callback.
        webView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                JsBridgeData.fromJson(data).handleJsCall(JsBrowserFragment.this, callback, bridgeData);
            }
        });
    }

    /**
     * Subclasses may override this, and a null return means no action bar.
     */
    protected ActionBarHelper.ActionBar createActionBar() {
        ActionBarHelper.ActionBar bar = ActionBarHelper.create(this);
        if (StringUtils.isNotEmpty(title)) {
            bar.setTitle(title);
        }
        bar.setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        if (hasRightButton) {
            bar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClick();
                }
            });
        } else {
            bar.hideRight();
        }
        return bar;
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // The close button is only set up when an action bar exists, and only once.
            if (closeView == null && actionBar != null) {
                closeView = actionBar.findView(R.id.base_actionbar_close);
                closeView.setEnabled(true);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close();
                    }
                });
                ViewInflater.show(closeView);
            }
        } else {
            close();
        }
    }

    /**
     * Runs when the right button is clicked, which only happens when hasRightButton was true at
     * creation. It does nothing here.
     */
    protected void onRightButtonClick() {
    }

    @Override
    public void onDestroy() {
        // Unlike the activity, super.onDestroy runs before the web view is destroyed.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
