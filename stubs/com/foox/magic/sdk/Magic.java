// Stand-in for the keep-alive SDK class com.foox.magic.sdk.Magic.
// init starts the named service once; the name and interval the SDK's own keep-alive would use
// have no effect here.
package com.foox.magic.sdk;

import android.content.Context;
import android.content.Intent;

public class Magic {

    public static void init(Context context, String serviceClassName, String serviceName, int intervalMs) {
        Intent intent = new Intent();
        intent.setClassName(context, serviceClassName);
        context.startService(intent);
    }
}
