/*
 * Bottom tabs of the home screen, each with a numeric code, a label and an icon resource.
 */
package com.ch.bubuduo.model;

import com.ch.bubuduo.R;

public enum HomeTab {
    WALK(1, "走走",  R.drawable.home_walk),
    LOOK(2, "看看",  R.drawable.home_look),
    TASK(3, "赚钱", R.drawable.home_task),
    ME(4, "我的", R.drawable.home_me),
    LUCKY(5, "好运", R.drawable.home_lucky);

     private String label;
     private int code;
    private int iconRes;

    /**
     * The constructor takes the title and stores it as label.
     */
    HomeTab(int code, String title, int icon) {
        this.code = code;
        label = title;
        iconRes = icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
