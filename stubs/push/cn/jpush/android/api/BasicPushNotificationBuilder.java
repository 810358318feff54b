/*
 * Stand-in for the JPush SDK's default notification builder (not served): it keeps the status bar
 * icon; no notification is shown here, as no message arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
