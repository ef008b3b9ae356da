/*
 * Decides once whether the device counts as RomType.FuntouchOS, then caches the answer for the
 * rest of the process. It checks a system property, read by reflection, and the manufacturer name.
 */
package com.ch.bubuduo.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the device runs.
 */
public class RomUtils {

    public enum RomType {
        FuntouchOS, Other
    }

    private static RomType romType;

    public static RomType getRomType() {
        if (romType == null) {
            // Either test is enough on its own: the version property is not empty, or the
            // manufacturer matches in any letter case.
            boolean vivo = !getSystemProperty("ro.vivo.os.version").isEmpty()
                    || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
            romType = vivo ? RomType.FuntouchOS : RomType.Other;
        }
        return romType;
    }

    /**
     * SystemProperties is a hidden platform class, so it is reached by reflection. Any failure
     * gives an empty string, which counts as Other.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
