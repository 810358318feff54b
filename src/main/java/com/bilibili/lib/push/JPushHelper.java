/*
 * Static glue from JPush callbacks to the active registry: alias calls pass a fresh sequence
 * number, the first connection state goes to JPushRegistry.onInitResult, and an opened
 * notification's extra JSON supplies the task id and scheme passed to PushSdk.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

class JPushHelper {

    /**
     * Incremented before use, so the first alias call sends sequence 2.
     */
    private static int aliasSequence = 1;

    static void setAlias(@NonNull Context context, @NonNull String alias) {
        aliasSequence++;
        JPushInterface.setAlias(context, aliasSequence, alias);
    }

    static void deleteAlias(@NonNull Context context) {
        aliasSequence++;
        JPushInterface.deleteAlias(context, aliasSequence);
    }

    /**
     * Process-wide flag; once it is set, later connection changes are only logged, so init success
     * or failure is reported at most once.
     */
    private static boolean connectionNotified;

    static void onConnectionChanged(Context context, boolean connected) {
        if (!connectionNotified) {
            connectionNotified = true;
            PushRegistry pushRegistry = PushSdk.getInstance().getRegistry();
            if (pushRegistry instanceof JPushRegistry) {
                ((JPushRegistry) pushRegistry).onInitResult(context, connected);
            }
        } else {
            // ignore repeat init
            PushLogger.v("JPushHelper", "Connection changed to " + connected);
        }
    }

    static void handleReceivedMessage(Context context, @NonNull Intent intent) {
        // NoOp
    }

    static void handleOpenedMessage(Context context, @NonNull Intent intent) {
        String id = null;
        String uri = null;
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // A null or malformed extra leaves id and uri null, and the click is still reported.
        try {
            JSONObject json = new JSONObject(extra);
            id = json.optString("task_id");
            uri = json.optString("scheme");
        } catch (Exception e) {
            // no-op
        }
        PushSdk.getInstance().onNotificationClicked(context, id, uri);
    }

}
