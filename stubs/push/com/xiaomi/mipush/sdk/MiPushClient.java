/*
 * Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk; not served). No device here
 * runs Xiaomi's push service, so registering gets no answer and there is no register id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
