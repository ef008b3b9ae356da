package com.android.base.helper;

import java.util.Locale;

/**
 * Gold to cash text: 10000 gold are 1 yuan, shown with two decimals.
 */
public class MoneyFormatter {

    private static final int GOLD_PER_YUAN = 10000;

    public static String format(int gold) {
        // 12345 gold gives "1.23". Locale.CHINA keeps the dot as separator.
        return String.format(Locale.CHINA, "%.2f", gold / (double) GOLD_PER_YUAN);
    }
}
