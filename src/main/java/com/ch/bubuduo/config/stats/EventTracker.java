/*
 * Most public methods pass alternating name and value strings to send, which builds a JSONObject
 * and hands it to the shared SensorsData instance under one of the event-name constants. Aliases
 * such as onEvent, trackEvent, trackAd and trackAdEvent only forward to a track overload, so they
 * produce the same events. trackProperty and trackSession skip send: one writes a profile
 * property, the other sends numeric timing fields.
 */
package com.ch.bubuduo.config.stats;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static analytics facade: every call becomes one SensorsData event (or user property), with the
 * caller's page, element, action and ad fields sent as event properties.
 */
public class EventTracker {

    /**
     * These are the event names as SensorsData receives them, and they are package-private, so
     * other classes in this package can reuse them.
     */
    static final String EVENT_PAGE = "AppPageView";
    static final String EVENT_CLICK = "AppClick";
    static final String EVENT_ACTION = "AppAction";
    static final String EVENT_SHOW = "AppShow";
    static final String EVENT_AD = "AdEvent";
    static final String EVENT_NEWS = "NewsView";
    static final String EVENT_SESSION = "AppSession";

    public static void trackPage(String page) {
        send(EVENT_PAGE, "page", page);
    }

    public static void trackClick(String page, String element) {
        send(EVENT_CLICK, "page", page, "element", element);
    }

    public static void trackShow(String page) {
        send(EVENT_SHOW, "page", page);
    }

    public static void track(String page) {
        send(EVENT_ACTION, "page", page);
    }

    public static void track(String page, String action) {
        send(EVENT_ACTION, "page", page, "action", action);
    }

    public static void onEvent(String page, String action) {
        track(page, action);
    }

    public static void trackEvent(String page, String action) {
        track(page, action);
    }

    public static void track(String page, String action, String value) {
        send(EVENT_ACTION, "page", page, "action", action, "value", value);
    }

    public static void trackEvent(String page, String action, String value) {
        track(page, action, value);
    }

    /**
     * One ad lifecycle event ("request", "loaded", "exposure", "click", "close", "error", ...).
     */
    public static void track(String page, String adId, String adType, String event) {
        send(EVENT_AD, "page", page, "ad_id", adId, "ad_type", adType, "ad_event", event);
    }

    public static void trackAd(String page, String adId, String adType, String event) {
        track(page, adId, adType, event);
    }

    /**
     * source is sent as the page property and sourceIndex as the ad_type property, so these events
     * share the fields of trackAd.
     */
    public static void trackAdEvent(String source, String adId, String sourceIndex, String event) {
        track(source, adId, sourceIndex, event);
    }

    public static void trackNews(String newsId) {
        send(EVENT_NEWS, "news_id", newsId);
    }

    /**
     * Sets a property on the user's profile rather than sending an event.
     */
    public static void trackProperty(String name, String value) {
        SensorsDataAPI.sharedInstance().profileSet(name, value);
    }

    /**
     * All three values are sent as given; durationMs is not computed here from startMs and endMs.
     */
    public static void trackSession(long startMs, long endMs, long durationMs) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("start_time", startMs);
            properties.put("end_time", endMs);
            properties.put("duration", durationMs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().track(EVENT_SESSION, properties);
    }

    /**
     * keyValues alternates property names and values; a null value is sent as an empty string.
     */
    private static void send(String event, String... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            // Stepping by two with i + 1 < length drops a trailing unpaired name, so
            // send(EVENT_PAGE, "page") sends no properties; a repeated name keeps only its last
            // value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                properties.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even after a failed put, carrying whatever properties were added
        // before the exception.
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
