/*
 * Keeps the ordered list of home tabs shown to the user, filled once in the constructor.
 */
package com.ch.bubuduo.model;

import java.util.ArrayList;
import java.util.List;

public class HomeTabManager {
    private List<HomeTab> tabs;

    public HomeTabManager() {
        tabs = new ArrayList<>();

        resetTabs(false);
    }


    public List<HomeTab> getTabs() {
        // Returns the internal list itself, so changes made by a caller also change the tabs.
        return tabs;
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * With locked set, it returns false and leaves the list as it is; otherwise it rebuilds the
     * list in the fixed order WALK, LUCKY, TASK, ME and returns true.
     */
    public synchronized boolean resetTabs(boolean locked) {
        if (locked) {
            return false;
        }

        prepareReset();
        tabs.clear();
        tabs.add(HomeTab.WALK);
        tabs.add(HomeTab.LUCKY);
        tabs.add(HomeTab.TASK);
        tabs.add(HomeTab.ME);
        return true;
    }

    private void prepareReset(){

    }


}
