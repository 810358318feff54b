/*
 * Tracks at most one pending external URL launch, which waits until the user is logged in. The
 * launch is held in one static field that every handler shares. start cancels any earlier entry
 * and records the URL and JS callback name. It then either finishes at once with RESULT_OK when
 * account info exists, or asks the delegate to log in with request code 273. onLoginResult routes
 * that login result to finishPending, which opens the URL only on success, reports state 1 or 0 to
 * the callback and clears the entry.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ExternalLaunchState {

    @Nullable
    private static PendingLaunch pending;

    @UiThread
    public static void start(@NonNull JsBridgeLegacyHandler<? extends ExternalLaunchCallback> handler,
                             @Nullable String externalUrl, @Nullable String callback) {
        Application context = AppHolder.getApplication();
        if (context != null) {
            ExternalLaunchCallback activity = handler.getDelegate();
            // The earlier launch is finished as cancelled first, so its callback gets state 0
            // before the new entry overwrites it.
            clearPending(handler);
            pending = new PendingLaunch(externalUrl, callback);
            // When there is no account and no delegate, the new entry just stays pending until a
            // later start, clearPending or onLoginResult.
            if (BiliAccount.getInstance(context).getAccountInfo2() != null) {
                finishPending(handler, Activity.RESULT_OK);
            } else if (activity != null) {
                // 273 is the request code later matched in onLoginResult
                activity.requestLogin(273, externalUrl, null);
            }
        }
    }

    @UiThread
    public static void clearPending(@NonNull JsBridgeLegacyHandler<? extends ExternalLaunchCallback> handler) {
        if (pending != null) {
            finishPending(handler, Activity.RESULT_CANCELED);
        }
    }

    @UiThread
    public static boolean onLoginResult(@NonNull JsBridgeLegacyHandler<? extends ExternalLaunchCallback> handler,
                                        int requestCode, int resultCode) {
        // Returning false leaves other request codes to the caller.
        if (requestCode == 273) {
            finishPending(handler, resultCode);
            return true;
        }
        return false;
    }

    @UiThread
    private static void finishPending(@NonNull JsBridgeLegacyHandler<? extends ExternalLaunchCallback> handler,
                                      int resultCode) {
        ExternalLaunchCallback activity = handler.getDelegate();
        // With no delegate the method returns early and keeps the entry, so a later call can still
        // complete it.
        if (pending == null || activity == null) {
            return;
        }
        // Every result code other than RESULT_OK, including RESULT_CANCELED, takes the failure
        // path: no URL is opened and only state 0 is sent.
        if (resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(pending.url)) {
                activity.openUri(Uri.parse(pending.url), true);
            }
            if (!TextUtils.isEmpty(pending.callbackMethod)) {
                JSONObject info = new JSONObject();
                info.put("state", 1);
                handler.invokeCallback(pending.callbackMethod, info);
            }
        } else {
            if (!TextUtils.isEmpty(pending.callbackMethod)) {
                JSONObject info = new JSONObject();
                info.put("state", 0);
                handler.invokeCallback(pending.callbackMethod, info);
            }
        }
        pending = null;
    }

    public interface ExternalLaunchCallback extends JsHost {
        void requestLogin(int requestCode, @Nullable String callbackState,
                          @Nullable String extra);

        void openUri(Uri uri, boolean newActivity);
    }

    private static class PendingLaunch {
        @Nullable
        private final String url;

        @Nullable
        private final String callbackMethod;

        private PendingLaunch(@Nullable String url, @Nullable String callbackMethod) {
            this.url = url;
            this.callbackMethod = callbackMethod;
        }
    }
}
