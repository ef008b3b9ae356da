/*
 * Inflates R.layout.settings and routes its three buttons through a single onClick switch on the
 * view id. Back closes the page, clear cache calls App.clearAllCaches, and logout hands over to
 * the hosting activity.
 */
package com.ch.bubuduo.controller.settings;

import android.view.View;

import com.android.base.controller.BaseController;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.controller.MainActivity;

/**
 * The settings page: clear the caches, log out, back.
 */
public class SettingsController extends BaseController implements View.OnClickListener {

    /**
     * The contact the Me page copies for feedback; none is configured.
     */
    public static String feedbackContact = "";

    public static SettingsController newInstance() {
        return new SettingsController();
    }

    @Override
    public int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    public void initViews() {
        // Each of these ids must exist in R.layout.settings, because the findView results are used
        // without a null check.
        findView(R.id.settings_back).setOnClickListener(this);
        findView(R.id.settings_clear_cache).setOnClickListener(this);
        findView(R.id.settings_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_back:
                close();
                break;
            case R.id.settings_clear_cache:
                App.clearAllCaches();
                break;
            // Logout casts the activity to MainActivity, so this page must be shown inside it.
            case R.id.settings_logout:
                ((MainActivity) getActivity()).logout();
                break;
        }
    }
}
