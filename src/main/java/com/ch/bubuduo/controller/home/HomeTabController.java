/*
 * Base for pages hosted in home tabs: it turns swipe-back off at startup, passes the gesture check
 * to the host MainActivity's double-back exit, and calls an optional BackListener whenever the
 * page is left.
 */
package com.ch.bubuduo.controller.home;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.ch.bubuduo.controller.MainActivity;

public abstract class HomeTabController extends BaseController {

    public HomeController homeController;
    private BackListener backListener;

    @Override
    public void initViews() {
        setGestureEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isGestureEnabled() {
        ((MainActivity) getHostActivity()).exitOnDoubleBack();
        return true;
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (backListener != null) backListener.back();
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }
}
