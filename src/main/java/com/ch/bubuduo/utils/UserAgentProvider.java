package com.ch.bubuduo.utils;

import android.webkit.WebView;

import b.a.f_2;

import com.android.base.utils.StringUtil;
import com.android.base.helper.LoginHelper;
import com.ch.bubuduo.application.App;

public class UserAgentProvider {
  private static String userAgent;

  public static String getUserAgent() {
    if (StringUtil.isEmpty(userAgent)) {
      if (LoginHelper.isMainThread()) {
        userAgent = new WebView(App.getInstance()).getSettings().getUserAgentString();
      } else {
        // the WebView has to be created on the main thread
        f_2.a(1)
          .a(b.a.a.b.a_2.a())
          .a(new b.a.d.d_2<Integer>() {
          @Override
          public void a(Integer integer) throws Exception {
            userAgent = new WebView(App.getInstance()).getSettings().getUserAgentString();
          }
        });
      }
    }
    return userAgent;
  }
}
