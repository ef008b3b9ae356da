/*
 * Caches the WebView user-agent string in a static field after it is first read. When called off
 * the main thread it only posts the WebView creation to the main thread and returns the current
 * value without waiting. So the first such call returns an empty or null string, and later calls
 * see the cached one.
 */
package com.ch.bubuduo.utils;

import android.webkit.WebView;

import io.reactivex.Observable;

import com.android.base.util.StringUtils;
import com.android.base.helper.LoginHelper;
import com.ch.bubuduo.application.App;

public class UserAgentProvider {
  private static String userAgent;

  public static String getUserAgent() {
    // Empty or null counts as not yet fetched, so each call before the posted read finishes posts
    // another read.
    if (StringUtils.isEmpty(userAgent)) {
      if (LoginHelper.isMainThread()) {
        userAgent = new WebView(App.getInstance()).getSettings().getUserAgentString();
      } else {
        // the WebView has to be created on the main thread
        Observable.just(1)
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new io.reactivex.functions.Consumer<Integer>() {
          @Override
          public void accept(Integer integer) throws Exception {
            userAgent = new WebView(App.getInstance()).getSettings().getUserAgentString();
          }
        });
      }
    }
    return userAgent;
  }
}
