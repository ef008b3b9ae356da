/*
 * Uses FileProvider's behaviour unchanged under this app's own class name.
 */
package com.ch.bubuduo.utils;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
