/*
 * Adds a video, identified by its numeric aid, to the signed-in account's watch-later list and
 * reports the outcome with a toast. When no account is signed in, it saves the aid and opens the
 * login screen instead. A later sign-in event then resends the same request with toasts turned
 * off. One shared instance subscribes to sign-in and sign-out events when it is first created. The
 * pending aid, the source tag and the toast switch are shared between a request, its callback and
 * the login retry, and every finished request resets the aid and the switch.
 */
package tv.danmaku.bili.ui.video.watchlater;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.player.ToastHelper;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.watchlater.api.WatchLaterApiHelper;

public class WatchLaterHelper implements AccountListener {

    /**
     * Turned off only by the silent retry after login, and turned back on by resetPending when any
     * request finishes.
     */
    private boolean toastEnabled = true;
    /**
     * Set only when login is needed, and read when the sign-in event arrives.
     */
    private String pendingAid;
    private String from;
    private static WatchLaterHelper instance;

    private BiliPreferences prefs;

    private WatchLaterHelper() {
    }

    /**
     * The class lock ensures a single instance is built, so the account subscription is made only
     * once.
     */
    public static WatchLaterHelper getInstance() {
        synchronized (WatchLaterHelper.class) {
            if (instance == null) {
                instance = new WatchLaterHelper();
                BiliAccount.getInstance(AppHolder.getApplication()).subscribe(instance, Topic.SIGN_IN, Topic.SIGN_OUT);
            }
        }
        return instance;
    }

    private BiliPreferences getPrefs() {
        if (null == prefs) {
            prefs = BiliPreferences.getInstance(AppHolder.getApplication());
        }
        return prefs;
    }

    /**
     * 加到稍后再看
     *
     * @param aid     加到稍后再看视频的aid。
     * @param context 界面上下文对象
     */
    public void addToWatchLater(String aid, Context context) {
        addToWatchLater(aid, context, null);
    }

    public void addToWatchLater(String aid, Context context, String from) {
        // A null aid or one with non-digit characters is dropped with no feedback.
        if (aid != null && TextUtils.isDigitsOnly(aid)) {
            final Context ctx = context;
            if (ctx != null) {
                // Stored before the login branch so the retry after sign-in sends the same source.
                this.from = from;
                if (!BiliAccount.getInstance(ctx).isLoggedIn()) {
                    pendingAid = aid;
                    Intent intent = LoginActivity.createIntent(ctx);
                    // A new-task flag is required because the context may not be an activity, as
                    // with the application context used by the retry.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    WatchLaterApiHelper.add(BiliAccount.getInstance(ctx).getAccessKey(), aid, from, new OkRetroGeneralCallback() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((GeneralResponse<Void>) obj);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (toastEnabled) {
                                ToastHelper.showShort(ctx, AppResources.StringRes2.watch_later_add_failed);
                            }
                            resetPending();
                        }

                        public void handleResponse(GeneralResponse<Void> info) {
                            if (toastEnabled) {
                                int code = info.code;
                                if (code == 0) {
                                    ToastHelper.showShort(ctx, AppResources.StringRes2.watch_later_add_success);
                                } else {
                                    String msg = info.message;
                                    // A non-empty server message is preferred, otherwise the
                                    // generic failure text is shown.
                                    msg = TextUtils.isEmpty(msg) ? ctx.getString(AppResources.StringRes2.watch_later_add_failed) : msg;
                                    ToastHelper.showShort(ctx, msg);
                                }
                            }
                            // Both the success and the error path end here, so the pending aid is
                            // cleared and toasts are enabled again for the next call.
                            resetPending();
                        }
                    });
                }
            }
        }
    }

    public void resetPending() {
        pendingAid = null;
        toastEnabled = true;
    }

    /**
     * Uses the application context because the screen that started the request may be gone after
     * login.
     */
    private void retryAfterLogin(String aid) {
        if (aid == null) {
            return;
        }
        toastEnabled = false;
        addToWatchLater(aid, AppHolder.getApplication(), from);
    }

    private void markViewShown() {
        getPrefs().putBoolean("watch_later_view_is_show", true);
    }

    @Override
    public void onChange(Topic event) {
        // A sign-out only records the preference flag; a sign-in resends any saved aid.
        if (event == Topic.SIGN_OUT) {
            markViewShown();
        } else if (event == Topic.SIGN_IN) {
            retryAfterLogin(pendingAid);
        }
    }
}
