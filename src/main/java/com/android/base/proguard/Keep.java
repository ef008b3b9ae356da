package com.android.base.proguard;

/**
 * Marker: ProGuard keeps the classes that implement it (and their members) as they are.
 */
public interface Keep {
}
