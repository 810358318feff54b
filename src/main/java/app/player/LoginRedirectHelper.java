/*
 * Keeps at most one pending post-login redirect, a URL plus a callback id, in a static field and
 * settles it once the login outcome is known. startLogin first cancels any earlier pending
 * redirect, which sends state 0. It then resolves at once if an account is already signed in, or
 * otherwise asks the delegate to launch login. handleResult routes the login activity result to
 * resolvePending. On success the URL is opened and state 1 is sent; any other result sends state
 * 0; the pending redirect is then cleared. Every method is marked @UiThread, which the
 * unsynchronized static field relies on.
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
public class LoginRedirectHelper {
    /**
     * Static, so one pending redirect is shared by every bridge handler.
     */
    @Nullable
    private static PendingRedirect pendingRedirect;

    @UiThread
    public static void startLogin(@NonNull final JsBridgeHandler<? extends RedirectCallback> bridgeHandler,
                                  @Nullable final String url,
                                  @Nullable final String callbackId) {
        Application app = AppHolder.getApplication();
        // Without an Application it returns before any pending redirect is cancelled or replaced.
        if (app == null) return;
        RedirectCallback bridge = bridgeHandler.getDelegate();
        cancelLogin(bridgeHandler);

        pendingRedirect = new PendingRedirect(url, callbackId);

        BiliAccount accounts = BiliAccount.getInstance(app);
        // An account that is already signed in resolves as RESULT_OK immediately, without showing
        // a login screen.
        if (accounts.getAccountInfo2() != null) {
            resolvePending(bridgeHandler, Activity.RESULT_OK);
        } else if (bridge != null) {
            // 273 is the request code that handleResult later resolves
            bridge.requestLogin(273, url, null);
        }
    }

    @UiThread
    public static void cancelLogin(@NonNull final JsBridgeHandler<? extends RedirectCallback> bridgeHandler) {
        if (pendingRedirect != null) {
            resolvePending(bridgeHandler, Activity.RESULT_CANCELED);
        }
    }

    @UiThread
    public static boolean handleResult(@NonNull final JsBridgeHandler<? extends RedirectCallback> bridgeHandler,
                                       int requestCode, final int resultCode) {
        switch (requestCode) {
            case 273:
                resolvePending(bridgeHandler, resultCode);
                return true;
            default:
                return false;
        }
    }

    @UiThread
    private static void resolvePending(@NonNull final JsBridgeHandler<? extends RedirectCallback> bridgeHandler,
                                       int resultCode) {
        RedirectCallback bridge = bridgeHandler.getDelegate();
        // With no delegate it returns before clearing, so the pending redirect survives for a
        // later call.
        if (pendingRedirect == null || bridge == null) return;
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // The URL is opened before the callback is sent.
                if (!TextUtils.isEmpty(pendingRedirect.url)) { bridge.openUri(Uri.parse(pendingRedirect.url), true); }
                if (!TextUtils.isEmpty(pendingRedirect.callbackId)) {
                    JSONObject result = new JSONObject();
                    result.put("state", 1);
                    bridgeHandler.sendCallback(pendingRedirect.callbackId, result);
                }
                break;
            }
            // Every result other than RESULT_OK, RESULT_CANCELED included, sends state 0 and opens
            // nothing.
            default: {
                if (!TextUtils.isEmpty(pendingRedirect.callbackId)) {
                    JSONObject result = new JSONObject();
                    result.put("state", 0);
                    bridgeHandler.sendCallback(pendingRedirect.callbackId, result);
                }
                break;
            }
        }
        // Clearing the redirect makes repeat results for code 273 no-ops.
        pendingRedirect = null;
    }

    /**
     * The host side that helper calls back into: openUri opens the redirect target, and
     * requestLogin launches login with the given request code.
     */
    public interface RedirectCallback extends JsHost {
        void openUri(Uri uri, boolean newTask);
        void requestLogin(int requestCode, @Nullable String url, @Nullable String extra);
    }

    /**
     * Immutable holder for the URL and callback id captured when startLogin runs.
     */
    private static class PendingRedirect {
        @Nullable private final String url;
        @Nullable private final String callbackId;

        private PendingRedirect(@Nullable String url, @Nullable String callbackId) {
            this.url = url;
            this.callbackId = callbackId;
        }
    }
}
