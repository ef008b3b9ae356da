/*
 * Turns an Intent that came from a push into a PushMsg and acts on it. parseIntent accepts two
 * layouts: the whole message as JSON in the "data" extra, or its fields as separate extras.
 * handlePushMsg then checks for a type and posts a SplashFragment to MainActivity.
 */
package com.ch.bubuduo.push;

import android.content.Intent;

import com.android.base.util.StringUtils;
import com.android.base.helper.GsonUtils;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.SplashFragment;

public class PushHelper {

    public static void handlePushIntent(Intent intent) {
        PushMsg pushMsg = parseIntent(intent);
        if (pushMsg == null) return;
        handlePushMsg(pushMsg);
    }

    /**
     * Returns null only on the separate-extras path when "type" is missing. On the JSON path, the
     * type is checked later by handlePushMsg.
     */
    private static PushMsg parseIntent(Intent intent) {
        String data = intent.getStringExtra("data");
        PushMsg pushMsg;
        if (StringUtils.isEmpty(data)) {// fields arrive as separate extras
            pushMsg = new PushMsg();
            pushMsg.type = intent.getStringExtra("type");
            if (StringUtils.isEmpty(pushMsg.type)) return null;
            pushMsg.title = intent.getStringExtra("title");
            pushMsg.content = intent.getStringExtra("content");
            pushMsg.timestamp = intent.getStringExtra("timestamp");
        } else {
            // The JSON path can set every PushMsg field, including id, which the separate-extras
            // path never reads.
            pushMsg = GsonUtils.getGson().fromJson(data, PushMsg.class);
        }
        return pushMsg;
    }

    public static void handlePushMsg(PushMsg pushMsg) {
        if (pushMsg == null) return;
        if (StringUtils.isEmpty(pushMsg.type)) return;
        // The fragment posted is the same whatever the type value is. Only an empty type stops it.
        MainActivity.postEvent(SplashFragment.newInstance());
    }

}
