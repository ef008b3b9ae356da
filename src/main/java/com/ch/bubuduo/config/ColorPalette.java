package com.ch.bubuduo.config;

/**
 * Colour values (ARGB) used in code.
 */
public class ColorPalette {

    /** The three colours of the animated gradient. */
    public static final int colorCyan = 0xFF00E5FF;
    public static final int colorLemon = 0xFFFFF44F;
    /**
     * The 0xFF alpha byte keeps all three colours fully opaque.
     */
    public static final int colorMagenta = 0xFFFF40C8;

    /** Emphasised amounts on the Me page. */
    public static final int colorNearBlack = 0xFF222222;
}
