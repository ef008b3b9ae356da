/*
 * Wraps the title bar views found in a page's content view behind chained setters. create binds to
 * BaseController.getContentView(). Each setter looks its view up by id on that root every time it
 * runs and returns the same ActionBar.
 */
package com.android.base.helper;

import android.view.View;
import android.widget.TextView;

import com.android.base.R;
import com.android.base.controller.BaseController;

/**
 * The in-page title bar (layout base_actionbar: up, close, title and right button).
 */
public class ActionBarHelper {

    /**
     * Binds the title bar included in the page's layout.
     */
    public static ActionBar create(BaseController page) {
        // The content view must contain the title bar ids; otherwise findView returns null and the
        // setters throw NullPointerException.
        return new ActionBar(page.getContentView());
    }

    public static class ActionBar {

        private final View root;

        ActionBar(View root) {
            this.root = root;
        }

        public ActionBar setTitle(String title) {
            TextView titleView = findView(R.id.base_actionbar_title);
            titleView.setText(title);
            return this;
        }

        public ActionBar setOnUpClickListener(View.OnClickListener listener) {
            // The up view is enabled before the listener is attached, so it is clickable even if
            // the layout disabled it.
            View up = findView(R.id.base_actionbar_up);
            up.setEnabled(true);
            up.setOnClickListener(listener);
            return this;
        }

        public ActionBar setOnRightClickListener(View.OnClickListener listener) {
            findView(R.id.base_actionbar_right).setOnClickListener(listener);
            return this;
        }

        public ActionBar hideRight() {
            findView(R.id.base_actionbar_right).setVisibility(View.GONE);
            return this;
        }

        /**
         * T is inferred from the caller's assignment and is not checked here, so a mismatched type
         * fails with ClassCastException at the caller.
         */
        public <T extends View> T findView(int id) {
            return root.findViewById(id);
        }
    }
}
