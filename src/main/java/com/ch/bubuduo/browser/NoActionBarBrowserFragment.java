/*
 * Runs the same bridge browser in a layout without an action bar. createActionBar returns null, so
 * page titles and the close button are skipped, and back only walks history or closes.
 */
package com.ch.bubuduo.browser;

import com.android.base.helper.ActionBarHelper;
import com.ch.bubuduo.R;

public class NoActionBarBrowserFragment extends JsBrowserFragment {
    public static NoActionBarBrowserFragment newNoActionBarInstance(String url) {
        NoActionBarBrowserFragment fragment = new NoActionBarBrowserFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_no_actionbar;
    }

    @Override
    protected ActionBarHelper.ActionBar createActionBar() {
        return null;
    }
}
