/*
 * Small value holder for a tip, made from text or from a number.
 */
package com.ch.bubuduo.model;

public class TipItem {
    public int type;
    public String text;
    public int value;

    public TipItem(int type, String content, int value) {
        this.type = type;
        this.text = content;
        this.value = value;
    }

    public static TipItem of(int type, String content) {
        return new TipItem(type, content, 0);
    }

    public static TipItem ofValue(int value) {
        // Value-only tips always use type 2 and a null text.
        return new TipItem(2, null, value);
    }
}
