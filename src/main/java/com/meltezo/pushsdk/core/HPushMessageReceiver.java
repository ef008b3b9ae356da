/*
 * Turns push broadcasts into calls to overridable hooks. onReceive reads the event name, unpacks
 * only the extras that event uses and calls exactly one hook. Every hook body is empty, so a
 * subclass overrides only what it needs. A missing string extra arrives as null, a missing int as
 * 0, and each message event wraps EXTRA_DATA in a new PushMessage even when that extra is absent.
 */
package com.meltezo.pushsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. A push arrives as a broadcast with action ACTION_MESSAGE whose
 * EXTRA_EVENT names the callback; any other broadcast goes to onReceiveCustom.
 * <ul>
 * <li>EVENT_PASS_THROUGH, EVENT_NOTIFICATION_ARRIVED, EVENT_NOTIFICATION_CLICKED: the message
 * payload in EXTRA_DATA</li>
 * <li>EVENT_REGISTER: EXTRA_PLATFORM (String) and EXTRA_STATUS (int)</li>
 * <li>EVENT_CLIENT_ID: EXTRA_CLIENT_ID (String) and EXTRA_PLATFORM (int)</li>
 * <li>EVENT_ERROR: EXTRA_ERROR; EVENT_PUSH_ACTION: EXTRA_PUSH_ACTION</li>
 * </ul>
 */
public class HPushMessageReceiver extends BroadcastReceiver {

    /**
     * The action is compared with equals, so a sender must use exactly this string.
     */
    public static final String ACTION_MESSAGE = "com.meltezo.pushsdk.action.MESSAGE";

    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_DATA = "data";
    /**
     * This key is read as a String for EVENT_REGISTER but as an int for EVENT_CLIENT_ID; with the
     * wrong type, Android's getter returns the default (0 or null) instead of the value.
     */
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_PUSH_ACTION = "push_action";

    public static final String EVENT_PASS_THROUGH = "pass_through";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EVENT_REGISTER = "register";
    /**
     * Some event names equal extra keys ("client_id", "error", "push_action"), which is harmless
     * because one is read as the value of EXTRA_EVENT and the other as a key.
     */
    public static final String EVENT_CLIENT_ID = "client_id";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_PUSH_ACTION = "push_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        // The null check must come before the switch, since switching on a null String throws
        // NullPointerException.
        if (!ACTION_MESSAGE.equals(intent.getAction()) || event == null) {
            onReceiveCustom(context, intent);
            return;
        }
        switch (event) {
            case EVENT_PASS_THROUGH:
                // The PushMessage is built even without EXTRA_DATA, and its data is then null.
                onReceivePassThroughMessage(context, new PushMessage(intent.getStringExtra(EXTRA_DATA)));
                break;
            case EVENT_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, new PushMessage(intent.getStringExtra(EXTRA_DATA)));
                break;
            case EVENT_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, new PushMessage(intent.getStringExtra(EXTRA_DATA)));
                break;
            case EVENT_REGISTER:
                // The status is 0 when the sender put none.
                onRegisterSuccess(context, intent.getStringExtra(EXTRA_PLATFORM), intent.getIntExtra(EXTRA_STATUS, 0));
                break;
            case EVENT_CLIENT_ID:
                onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID), intent.getIntExtra(EXTRA_PLATFORM, 0));
                break;
            case EVENT_ERROR:
                onReceiveError(context, intent.getStringExtra(EXTRA_ERROR));
                break;
            case EVENT_PUSH_ACTION:
                onReceivepushAction(context, intent.getStringExtra(EXTRA_PUSH_ACTION));
                break;
            // Unknown event names go to onReceiveCustom, like broadcasts with other actions.
            default:
                onReceiveCustom(context, intent);
                break;
        }
    }

    /** Any broadcast that is not a known push event. */
    public void onReceiveCustom(Context context, Intent intent) {
    }

    /** A message for the app itself, not shown by the system. */
    public void onReceivePassThroughMessage(Context context, PushMessage message) {
    }

    /**
     * This hook and those below do nothing by default and are meant for a subclass to override.
     */
    public void onNotificationMessageClicked(Context context, PushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, PushMessage message) {
    }

    public void onRegisterSuccess(Context context, String platform, int status) {
    }

    public void onReceiveError(Context context, String error) {
    }

    public void onReceivepushAction(Context context, String action) {
    }

    public void onReceiveClientId(Context context, String clientId, int platform) {
    }
}
