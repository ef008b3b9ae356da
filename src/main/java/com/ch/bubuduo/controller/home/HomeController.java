/*
 * Hosts the app's bottom-tab home screen. initViews registers for EventBus, adds a tab listener,
 * then refreshTabs builds tabs from HomeTabManager; selecting a tab shows that tab's page, created
 * once and kept in pageCache. The lucky tab carries a pointer view that is shown until the lucky
 * tab has been opened on the current day of the year, tracked in the "open_lucky_day" preference.
 * String events and selectTab move the selection after a 100 ms post. At start it also fetches
 * user info to save locally and checks for a new version.
 */
package com.ch.bubuduo.controller.home;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.helper.TimeHelper;
import com.android.base.helper.Pref;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.EventBusHelper;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.model.HomeTab;
import com.ch.bubuduo.model.HomeTabManager;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.model.VmUserInfo;
import com.ch.bubuduo.remote.model.VmVersion;
import com.ch.bubuduo.remote.observer.BaseObserver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeController extends BaseController{

    /**
     * One page controller per tab, so switching back reuses the existing page.
     */
    private Map<HomeTab, BaseController> pageCache;
    private BaseController currentPage;
    private TabLayout tabLayout;
    private HomeTabManager tabs;
    private int tabTotal;
    private String currentTabName;
    /**
     * Tab to select after the tabs are built; ignored when null or not among the managed tabs.
     */
    private HomeTab initialTab;
    /**
     * Counts pages created by getPage; showTab uses it to flag the first page.
     */
    private int pageCount;
    /**
     * Pointer view of the lucky tab; replaced each time the tabs are rebuilt.
     */
    private View luckyPointer;

    public static HomeController newInstance() {
        return newInstanceWithTab(null);
    }

    public static HomeController newInstanceWithTab(HomeTab tab) {
        HomeController ctrl = new HomeController();
        ctrl.initArguments();
        ctrl.initialTab = tab;
        return ctrl;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home;
    }

    @Override
    public void initViews() {
        // The home screen turns off swipe-back.
        getSwipeBackLayout().setEnableGesture(false);
        this.tabLayout = findView(R.id.home_tab);
        EventBusHelper.register(this);
        // Added before refreshTabs, so the tab TabLayout selects while the first tab is added also
        // shows its page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HomeTab tag = (HomeTab) tab.getTag();
                if (tag == null) return;
                showTab(tag);
                if (tag == HomeTab.LUCKY) {
                    if (luckyPointer != null) {
                        ViewInflater.hide(luckyPointer);
                    }
                    // Stores today's day of year, so refreshTabs keeps the pointer hidden for the
                    // rest of the day.
                    Pref.edit().putInt("open_lucky_day",
                            TimeHelper.now().dayOfYear()).apply();
                }
                currentTabName = tag.getLabel();
                EventTracker.track("Home", currentTabName);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        this.pageCache = new HashMap<>();
        this.refreshTabs();
        if (tabs.getTabs().contains(initialTab)) {
            selectTab(initialTab);
        }
        //save user info locally
        loadUserInfo(App.getUserStore().getUserId());
        checkVersion();
    }

    /**
     * The first call creates the manager and builds all tabs; later calls rebuild only when
     * resetTabs(true) reports a change, and return early before initViews has found the tab
     * layout.
     */
    public synchronized void refreshTabs() {
        if (tabLayout == null) return;
        boolean refresh = false;
        if (tabs == null) {
            tabs = new HomeTabManager();
            refresh = true;
        } else {
            refresh = tabs.resetTabs(true);
        }
        if (refresh) {
            if (tabLayout.getTabCount() > 0) {
                tabLayout.removeAllTabs();
            }
            tabTotal = tabs.getTabCount();
            for (HomeTab tab : tabs.getTabs()) {
                TabLayout.Tab tabItem = tabLayout.newTab().setTag(tab).setCustomView(createTabView(tab));
                tabLayout.addTab(tabItem);
            }
        }
        // Compares only the day of year: opened on day 45 and refreshed on day 46, the pointer
        // shows again.
        if (Pref.getInt("open_lucky_day") != TimeHelper.now().dayOfYear()
                && luckyPointer != null) {
            ViewInflater.show(luckyPointer);
        }
    }

    private void showTab(HomeTab tab) {
        // The last argument is true only while exactly one page has been created.
        setChildFragment(getPage(tab), R.id.home_pager, (pageCount == 1));
    }

    /**
     * Creates a page only on a cache miss, counting it and storing it as currentPage; cache hits
     * leave currentPage unchanged.
     */
    private BaseController getPage(HomeTab tab) {
        BaseController ctrl = pageCache.get(tab);
        if (ctrl != null)
            return ctrl;
        pageCount++;
        switch (tab) {
            case WALK:
                ctrl = currentPage = HomeWalkFragment.newInstance(this);
                break;
            case LUCKY:
                ctrl = currentPage = LuckyFragment.newInstance(this);
                break;
            case LOOK:
                ctrl = currentPage = MiniVideoFragment.newInstance(this);
                break;
            case TASK:
                ctrl = currentPage = TaskWebFragment.newInstance(this);
                break;
            case ME:
                ctrl = currentPage = MeFragment.newInstance(this);
                break;
            default:
                // Any other tab value also gets a MeFragment.
                ctrl = currentPage = MeFragment.newInstance(this);
                break;
        }
        pageCache.put(tab, ctrl);
        return ctrl;
    }

    public void selectTab(HomeTab tab) {
        selectTabWithDelay(tab, false);
    }

    /**
     * Does nothing without a content view; the runnable finds the tab by its tag 100 ms later, so
     * it searches the tabs as they are then.
     */
    public void selectTabWithDelay(HomeTab tab, boolean delay) {
        if(getContentView() == null) return;
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    int count = tabLayout.getTabCount();
                    for (int i = 0; i < count; i++) {
                        TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                        if (tabItem != null && tabItem.getTag() == tab) {
                            tabItem.select();
                            break;
                        }
                    }
                }
            }
        }, 100);
    }

    private View createTabView(HomeTab tab) {
        String text = tab.getLabel();
        int iconRes = tab.getIconRes();
        View tabView;
        TextView tabText;
        // Only the lucky tab uses the pointer layout and records its pointer; each tab's icon sits
        // above its label.
        if (tab == HomeTab.LUCKY) {
            tabView = ViewInflater.inflate(R.layout.home_tab_view_pointer, null);
            tabText = tabView.findViewById(R.id.home_tab_text);
            luckyPointer = tabView.findViewById(R.id.home_tab_pointer);
            tabText.setText(text);
            tabText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        } else {
            tabView = ViewInflater.inflate(R.layout.home_tab_view, null);
            tabText = tabView.findViewById(R.id.home_tab_text);
            tabText.setText(text);
            tabText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        return tabView;
    }

    /**
     * Runs on the main thread; strings other than the five listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {
        switch (event) {
            case "openWalk":
                selectTab(HomeTab.WALK);
                break;
            case "openLucky":
                selectTab(HomeTab.LUCKY);
                break;
            case "openLook":
                selectTab(HomeTab.LOOK);
                break;
            case "openTask":
                selectTab(HomeTab.TASK);
                break;
            case "openMe":
                selectTab(HomeTab.ME);
                break;
        }
    }

    private void checkVersion() {
        UserApi.getInstance().updateVersion()
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object value) {
                        onVersion((VmVersion) value);
                    }

                    public void onVersion(VmVersion data) {
                        // A null version result means nothing is shown; the cast requires the host
                        // to be MainActivity.
                        if (data == null) return;
                        data.show((MainActivity) getHostActivity());
                    }

                    // The empty override skips the base error handling, so a failed version check
                    // is silent.
                    @Override
                    public void handleError(ApiException e) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBusHelper.unregister(this);
    }

    @Override
    protected void applyBackground(View root) {
        // Keeps any background already set and only fills an empty one with transparent.
        if (root != null && root.getBackground() == null) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void loadUserInfo(String userId) {
        UserApi.getInstance().getUserInfo()
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object value) {
                        onUserInfo((VmUserInfo) value);
                    }

                    public void onUserInfo(VmUserInfo userInfo) {
                        App.saveUserInfo(userId,
                                userInfo.mobile,
                                userInfo.photoUrl,
                                userInfo.nickName,
                                userInfo.createTime);
                    }
                });
    }
}
