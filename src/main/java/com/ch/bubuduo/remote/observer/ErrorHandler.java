/*
 * Turns API error codes into user feedback. Codes 1000, 1001, 1002 and 1003 show a toast. Code 401
 * posts an "OTHER_DEVICE_LOGIN" event instead.
 */
package com.ch.bubuduo.remote.observer;

import com.android.base.helper.ToastUtils;
import com.android.base.net.error.ApiException;
import com.ch.bubuduo.config.EventBusHelper;

/**
 * 错误处理
 */
public class ErrorHandler {

    /**
     * Returns true for the codes handled by a case here. Any other code shows the server's own
     * error message and returns false.
     */
    public static boolean handle(ApiException ex) {
        switch (ex.getCode()) {
            case 1000:
                ToastUtils.show("");
                return true;
            case 401:
                //别处登录
                EventBusHelper.postEvent("OTHER_DEVICE_LOGIN");
                return true;
            case 1001:
            case 1003:
                ToastUtils.show("");
                return true;
            // Shows a fixed message rather than the server text.
            case 1002:
                ToastUtils.show("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                return true;
            default:
                ToastUtils.show(ex.getErrorMessage());
                return false;
        }
    }

}
