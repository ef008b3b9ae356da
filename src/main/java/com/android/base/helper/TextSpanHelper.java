/*
 * Fluent builder over one SpannableString: each size, color or bold call adds one span over
 * [start, end) and returns this, and build hands back that same instance.
 */
package com.android.base.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds a SpannableString: sizes (sp), colours and bold over character ranges [start, end).
 */
public class TextSpanHelper {

    private final SpannableString text;

    private TextSpanHelper(String text) {
        this.text = new SpannableString(text);
    }

    public static TextSpanHelper of(String text) {
        return new TextSpanHelper(text);
    }

    public TextSpanHelper size(int sp, int start, int end) {
        // The true flag makes the size density-independent instead of raw pixels.
        return set(new AbsoluteSizeSpan(sp, true), start, end);
    }

    public TextSpanHelper color(int color, int start, int end) {
        return set(new ForegroundColorSpan(color), start, end);
    }

    public TextSpanHelper bold(int start, int end) {
        return set(new StyleSpan(Typeface.BOLD), start, end);
    }

    public SpannableString build() {
        // No copy is made, so spans added after build still appear on the returned text.
        return text;
    }

    private TextSpanHelper set(Object span, int start, int end) {
        // start and end must lie within the text with start <= end, or setSpan throws
        // IndexOutOfBoundsException.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
