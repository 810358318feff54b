/*
 * Holds the in-memory token and account info for one process, backed by TokenStorage and
 * UserInfoStorage, and relays passport events between processes through MessageHandler. start sets
 * this object as the listener and registers each Topic on the bus. onMessage drops the caches when
 * a message came from another process, syncs or clears cookies depending on the current process,
 * and then publishes the matching topic. The cache accessors synchronize on the instance, so reads
 * and writes of the two cached fields never interleave.
 */
package com.bilibili.lib.passport;

import android.content.Context;
import android.os.Process;
import android.support.annotation.Nullable;

import app.player.ProcessUtils;
import app.player.UserInfoStorage;
import app.player.WebAuthSync;

import com.bilibili.lib.account.message.MessageHandler;
import com.bilibili.lib.account.message.PassportMessage;
import com.bilibili.lib.account.model.LoginInfo;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.account.subscribe.TopicBus;
import com.bilibili.lib.account.subscribe.TopicSubscription;

import tv.danmaku.android.log.BLog;

class PassportController implements MessageHandler.MessageListener {
    private TopicBus subscriptions;
    private Context context;
    private TokenStorage tokenStorage;
    private AccessToken cachedToken;
    private LoginInfo cachedAccountInfo;

    private UserInfoStorage accountInfoStorage;
    private MessageHandler messageBus;

    PassportController(Context context, TopicBus subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
        // This name becomes the token file inside the app files directory, through
        // TokenStorage.getTokenFile.
        tokenStorage = new TokenStorage("bili.passport.storage");
        accountInfoStorage = new UserInfoStorage();
        messageBus = new MessageHandler(context);
    }

    /**
     * Called from the PassportManager constructor right after construction.
     */
    void start() {
        messageBus.setListener(this);
        registerTopics();
    }

    private void registerTopics() {
        for (Topic topic : Topic.values()) {
            subscriptions.register(new TopicSubscription(topic));
        }
    }

    public void sendMessage(int msg) {
        messageBus.send(PassportMessage.create(msg));
    }

    @Override
    public void onMessage(PassportMessage message) {
        int what = message.what;
        // Another process may have rewritten storage. Nulling the caches makes the next getToken
        // or getAccountInfo reread from disk.
        if (message.pid != Process.myPid()) {
            synchronized (this) {
                cachedToken = null;
                cachedAccountInfo = null;
                BLog.dfmt("PassportController", "%s will reload access token!", ProcessUtils.getCurrentProcessName());
            }
        }

        Topic topic;
        // Code 1 maps to sign-in, 2 to sign-out, 3 to token invalid and 4 to token refreshed,
        // matching what PassportManager posts. Any other code returns without publishing anything.
        switch (what) {
            case 1:
                topic = Topic.SIGN_IN;
                // isMainProcess is also true in a process whose name contains ":web", so that
                // process syncs both the regular and the web cookies.
                if (isMainProcess()) {
                    WebAuthSync.syncCookies(context);
                    if (isWebProcess()) WebAuthSync.syncWebCookies(context);
                }
                break;
            case 4:
                topic = Topic.TOKEN_REFRESHED;
                if (isMainProcess()) {
                    WebAuthSync.syncCookies(context);
                    if (isWebProcess()) WebAuthSync.syncWebCookies(context);
                }
                break;
            case 3:
                topic = Topic.TOKEN_INVALID;
                if (isMainProcess()) WebAuthSync.clearCookies(context);
                break;
            case 2:
                topic = Topic.SIGN_OUT;
                if (isMainProcess()) WebAuthSync.clearCookies(context);
                break;
            default:
                return;
        }
        BLog.dfmt("PassportController", "receive topic message %s on process %s", topic.name(), ProcessUtils.getCurrentProcessName());
        subscriptions.publish(topic);
    }

    private static boolean isMainProcess() {
        // True for the main process and for any process whose name contains ":web".
        return ProcessUtils.getCurrentProcessName().contains(":web") || ProcessUtils.isMainProcess();
    }

    private static boolean isWebProcess() {
        return ProcessUtils.getCurrentProcessName().contains(":web");
    }

    @Nullable
    AccessToken getToken() {
        return loadToken();
    }

    @Nullable
    private AccessToken loadToken() {
        synchronized (this) {
            // Only a valid stored token is cached. An invalid or missing one leaves the cache null
            // and returns null, so the file is reread on every call until a valid token is found.
            if (cachedToken == null) {
                AccessToken token = tokenStorage.readToken(context);
                if (token != null && token.isValid()) {
                    cachedToken = token;
                }
            }
            return cachedToken;
        }
    }

    void saveToken(AccessToken token) {
        synchronized (this) {
            // A null token clears both the file and the cache, the same as clearToken.
            if (token == null) {
                tokenStorage.clearToken(context);
                cachedToken = null;
            } else {
                tokenStorage.writeToken(token, context);
                cachedToken = token;
            }
        }
    }

    void clearToken() {
        synchronized (this) {
            cachedToken = null;
            tokenStorage.clearToken(context);
        }
    }

    LoginInfo getAccountInfo() {
        synchronized (this) {
            if (cachedAccountInfo == null) {
                LoginInfo info = accountInfoStorage.read(context);
                if (info != null) {
                    cachedAccountInfo = info;
                }
            }
            return cachedAccountInfo;
        }
    }

    void saveAccountInfo(LoginInfo info) {
        synchronized (this) {
            if (info != null) {
                accountInfoStorage.write(info, context);
                cachedAccountInfo = info;
            } else {
                accountInfoStorage.clear(context);
                cachedAccountInfo = null;
            }
        }
    }

    void clearAccountInfo() {
        synchronized (this) {
            cachedAccountInfo = null;
            accountInfoStorage.clear(context);
        }
    }

    /**
     * Drops only the memory copy; the next getAccountInfo reloads it from storage.
     */
    void clearAccountInfoCache() {
        synchronized (this) {
            cachedAccountInfo = null;
        }
    }

    boolean hasAccountInfo() {
        // Calls getAccountInfo twice, and each call takes the lock separately.
        return getAccountInfo() != null && getAccountInfo().cookieInfo != null;
    }

}
