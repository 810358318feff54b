/*
 * Helpers for page JavaScript bridges: a login flow shared through one static future, JSON field
 * readers, and navigation calls. requireLogin creates the future, then either completes it at once
 * when the router reports a logged-in user or starts the login activity with request code 17. The
 * host must pass activity results to onLoginActivityResult, which completes the future. A
 * continuation on the UI thread then runs the callback URI and reports state 1 or 0 to the page,
 * and cancelLoginTask drops a pending login.
 */
package com.bilibili.lib.ui.webview2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

@Deprecated
public class WebJsHelper {

    /**
     * At most one login request is pending across all pages; a new request cancels the previous
     * one, and a result completes and clears it.
     */
    private static TaskCompletionSource<Boolean> loginFuture;

    static void requireLogin(@NonNull final WebLifecycle.WebLifecycleBase that, final String callback, final String loginCallback) {
        // Only an unfinished future is cancelled; a completed one is simply replaced.
        if (loginFuture != null && !loginFuture.getTask().isCompleted()) {
            loginFuture.trySetCancelled();
        }
        final TaskCompletionSource<Boolean> future = new TaskCompletionSource<>();
        loginFuture = future;
        that.proxy.runOnUi(() -> {
            final WebProxy.WebProxyContext ctx = that.proxy.createContext();
            if (ctx != null) {
                boolean isLogin = false;
                final String str = (String) Router.getGlobal().get("action://main/account/get-user-info/");
                if (!TextUtils.isEmpty(str)) {
                    try {
                        final JSONObject result = JSON.parseObject(str);
                        // The user counts as logged in only when the info parses and its state is
                        // 1; unparsable text or a missing state throws and is swallowed, leaving
                        // isLogin false.
                        isLogin = result != null && result.getInteger("state") == 1;
                    } catch (final Exception ignored) { }
                }
                if (isLogin) {
                    future.trySetResult(true);
                } else {
                    final AppCompatActivity context = ctx.getActivity();
                    // Request code 17 ties the login screen's result to onLoginActivityResult.
                    Router.getGlobal().withContext(context).withRequestCode(17).getInstance("activity://main/login/");
                }
            }
        });
        // Runs on the UI thread once the future completes; callback is a URI given to the share
        // handler, and loginCallback is a JavaScript callback id.
        future.getTask().continueWith(t -> {
            final boolean ret = t.getResult();
            if (ret) {
                if (!TextUtils.isEmpty(callback)) {
                    final WebProxy.WebProxyContext ctx = that.proxy.createContext();
                    if (ctx == null) {
                        return null;
                    }
                    ctx.getShareHandler().handleUri(Uri.parse(callback), true);
                }
                if (!TextUtils.isEmpty(loginCallback)) {
                    final JSONObject ret2 = new JSONObject();
                    ret2.put("state", 1);
                    that.invokeNative(loginCallback, ret2);
                }
            } else {
                if (!TextUtils.isEmpty(loginCallback)) {
                    final JSONObject ret3 = new JSONObject();
                    ret3.put("state", 0);
                    that.invokeNative(loginCallback, ret3);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    static void cancelLoginTask() {
        if (loginFuture != null) {
            loginFuture.trySetCancelled();
            loginFuture = null;
        }
    }

    /**
     * Returns true for request code 17 even when no login is pending, and false for other codes so
     * the caller can handle them. A resultCode of -1 (Activity.RESULT_OK) counts as success; a
     * cancelled login with 0 reports state 0 to the page.
     */
    static boolean onLoginActivityResult(final int requestCode, final int resultCode) {
        boolean retval = true;
        if (requestCode == 17) {
            if (loginFuture != null) {
                loginFuture.trySetResult(resultCode == -1);
            }
            loginFuture = null;
        } else {
            retval = false;
        }
        return retval;
    }

    /**
     * Plain lookups that return null when the key is absent.
     */
    static String getCallbackId(@NonNull final JSONObject args) {
        return args.getString("callbackId");
    }

    static String getStringField(@NonNull final JSONObject args, @NonNull final String key) {
        return args.getString(key);
    }

    /**
     * Navigation calls for page JavaScript; each posts its UI change to the main thread and does
     * nothing when the proxy gives no context.
     */
    public static final class JsNavigationMethod extends WebLifecycle.WebLifecycleBase {
        @JavascriptInterface
        public JSONObject setTitle(final JSONObject args) {
            final String title = args.getString("title");
            // An empty or missing title leaves the current title unchanged, and activities without
            // a support action bar are skipped too.
            if (!TextUtils.isEmpty(title)) {
                runOnUi(() -> {
                    final WebProxy.WebProxyContext ctx = proxy.createContext();
                    if (ctx != null) {
                        final AppCompatActivity activity = ctx.getActivity();
                        if (activity.getSupportActionBar() != null) {
                            activity.getSupportActionBar().setTitle(title);
                        }
                    }
                });
            }
            return null;
        }

        @JavascriptInterface
        public JSONObject hideNavigation(final JSONObject args) {
            runOnUi(() -> {
                final WebProxy.WebProxyContext ctx = proxy.createContext();
                if (ctx != null) {
                    ctx.getShareHandler().hideNavigation();
                }
            });
            return null;
        }

        @JavascriptInterface
        public JSONObject setStatusBarVisibility(final JSONObject args) {
            runOnUi(() -> {
                final WebProxy.WebProxyContext ctx = proxy.createContext();
                if (ctx != null) {
                    // Skipped while the activity is finishing or has no window.
                    if (ctx.getActivity().getWindow() != null && !ctx.getActivity().isFinishing()) {
                        // getIntValue gives 0 for a missing field, so an isShow of 0 or none makes
                        // the window full screen and hides the status bar, while any other value,
                        // such as 1, clears the flag.
                        final int isShow = args.getIntValue("isShow");
                        if (isShow == 0) {
                            ctx.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            ctx.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                }
            });
            return null;
        }
    }
}
