// Stand-in for the ByteDance (Pangle) ad SDK activity com.bytedance.sdk.openadsdk.activity.TTDelegateActivity.
// The app only compares activity names with it; the stand-in SDK never starts it.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTDelegateActivity extends Activity {
}
