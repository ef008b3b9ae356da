/*
 * Wraps the default EventBus with guarded register and unregister calls, and posts plain String
 * events that subscribers tell apart by value, such as "openWalk". PageRoute pairs a controller
 * with an optional tag.
 */
package com.ch.bubuduo.config;

import com.android.base.controller.BaseController;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * The isRegistered check turns a repeated register into a no-op, because EventBus throws when
     * the same subscriber is registered twice.
     */
    public static void register(Object o) {
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
    }

    public static void unregister(Object o) {
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    public static void postOpenWalk() {
        postEvent("openWalk");
    }

    public static void postOpenTask() {
        postEvent("openTask");
    }

    public static void postOpenLucky() {
        postEvent("openLucky");
    }

    public static void postOpenMe() {
        postEvent("openMe");
    }

    /**
     * Posts a bare String, so only subscriber methods that take a String parameter receive it.
     */
    public static void postEvent(String event) {
        EventBus.getDefault().post(event);
    }

    public static class PageRoute {

        private BaseController controller;
        private String tag;

        public PageRoute(BaseController controller) {
            this(controller, null);
        }

        public PageRoute(BaseController controller, String tag) {
            this.controller = controller;
            this.tag = tag;
        }

        public BaseController getController() {
            return controller;
        }

        public String getTag() {
            return tag;
        }

    }

}
