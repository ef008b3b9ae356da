package com.meltezo.pushsdk.core;

/**
 * One push message; data is its payload as sent (the app's messages carry JSON).
 */
public class PushMessage {

    private final String data;

    public PushMessage(String data) {
        // Stored as given. It is null when the broadcast had no payload.
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
