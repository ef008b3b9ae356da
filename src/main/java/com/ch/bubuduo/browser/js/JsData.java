/*
 * Declares an empty type that only carries the Keep marker interface.
 */
package com.ch.bubuduo.browser.js;

import com.android.base.proguard.Keep;

public class JsData implements Keep {

}
