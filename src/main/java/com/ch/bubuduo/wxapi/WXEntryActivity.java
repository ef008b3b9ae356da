/*
 * Receives WeChat's callback intents through the SDK. The intent from onCreate or onNewIntent goes
 * to handleIntent, which makes the SDK call onReq or onResp. Each of those forwards to every
 * registered listener and closes the activity. An intent the SDK does not handle, or one that
 * throws, closes the activity at once.
 */
package com.ch.bubuduo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ch.bubuduo.application.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity WeChat calls back: it hands WeChat's request or answer to the registered listeners
 * and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so listeners outlive the short-lived activity. Copy-on-write so a listener can remove
     * itself during a callback without breaking the loop.
     */
    private static final List<IWXAPIEventHandler> listeners = new CopyOnWriteArrayList<>();

    private IWXAPI api;

    public static void addListener(IWXAPIEventHandler listener) {
        // A listener already present, by equals, is skipped, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IWXAPIEventHandler listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, App.getInstance().getWechatId(), false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when the instance is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        for (IWXAPIEventHandler listener : listeners) {
            listener.onReq(req);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        for (IWXAPIEventHandler listener : listeners) {
            listener.onResp(resp);
        }
        finish();
    }
}
