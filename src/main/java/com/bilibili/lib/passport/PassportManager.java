/*
 * Process-wide entry point for login state. One lazily created instance owns a TopicBus and a
 * PassportController and offers subscription helpers, token and account queries, and the login,
 * refresh and sign-out flows. Each flow calls PassportApi, writes the results through the
 * controller and then posts a numeric message: 1 for sign-in, 2 for sign-out, 3 for token invalid
 * and 4 for refreshed. The controller turns that message into a published Topic in every process.
 * Methods marked WorkerThread make blocking network calls.
 */
package com.bilibili.lib.passport;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.model.LoginInfo;
import com.bilibili.lib.account.model.LoginResult;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.account.subscribe.TopicBus;

import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * 账号登录管理。
 *
 */
@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PassportManager {

    private static PassportManager instance;

    /**
     * Field initializers run before the constructor body, so the bus already exists when it is
     * handed to the controller.
     */
    private final TopicBus subscriptions = new TopicBus();
    private final PassportController controller;

    private PassportManager(Context context) {
        // Only the application context is kept by this long-lived singleton.
        controller = new PassportController(context.getApplicationContext(), subscriptions);
        controller.start();
    }

    /**
     * createInstance rechecks under the class lock, so concurrent first calls build only one
     * instance. The context from the first call is used, and later contexts are ignored.
     */
    public static PassportManager getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static void createInstance(Context context) {
        synchronized (PassportManager.class) {
            if (instance == null) {
                instance = new PassportManager(context);
            }
        }
    }

    public void subscribe(Topic topic, AccountListener subscriber) {
        subscriptions.subscribe(topic, subscriber);
    }

    public void subscribeTopics(AccountListener subscriber, Topic... topics) {
        for (Topic topic : topics) {
            subscribe(topic, subscriber);
        }
    }

    public void subscribeAll(AccountListener subscriber) {
        for (Topic topic : Topic.values()) {
            subscribe(topic, subscriber);
        }
    }

    public void unsubscribe(Topic topic, AccountListener subscriber) {
        subscriptions.unsubscribe(topic, subscriber);
    }

    public void unsubscribeTopics(AccountListener subscriber, Topic... topics) {
        for (Topic topic : topics) {
            unsubscribe(topic, subscriber);
        }
    }

    public void unsubscribeAll(AccountListener subscriber) {
        for (Topic topic : Topic.values()) {
            unsubscribe(topic, subscriber);
        }
    }

    /**
     * 访问Token
     */
    @Nullable
    public AccessToken getToken() {
        return controller.getToken();
    }

    /**
     * 账号信息
     */
    public LoginInfo getAccountInfo() {
        return controller.getAccountInfo();
    }

    /**
     * 清除内存中缓存的账号信息
     */
    public void clearAccountInfo() {
        // Clears only the memory cache; stored account info remains.
        controller.clearAccountInfoCache();
    }

    /**
     * 访问Token
     */
    public String getAccessToken() {
        AccessToken accessToken = getToken();
        return accessToken == null ? null : accessToken.accessToken;
    }

    /**
     * 返回{@link AccessToken}过期的时间
     */
    public long getExpiresAt() {
        AccessToken token = getToken();
        return token == null ? 0 : token.expireTime;
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        // True when the controller holds a token. Tokens loaded from storage are kept only if they
        // are valid.
        return getToken() != null;
    }

    /**
     * 获取OAuth信息，必要时刷新Token
     */
    @WorkerThread
    public OAuthInfo getOAuthInfo() throws BiliPassportException {
        // -101 is thrown when no token is held.
        AccessToken token = controller.getToken();
        if (token == null) {
            throw new BiliPassportException(-101);
        }

        OAuthInfo result = null;
        LoginResult refresh = null;
        try {
            // Errors other than an invalid token are logged and swallowed. That leaves result
            // null, and the method can then return null.
            result = PassportApi.fetchOAuthInfo(token.accessToken, buildCookieParams());
        } catch (BiliPassportException e) {
            BLog.w("BiliPassport", "oauth token error", e);
            if (e.isTokenInvalid()) {
                invalidateToken();
                throw e;
            }
        }

        // A refresh is attempted when the OAuth expiresIn is below 432000 or stored cookie info is
        // missing, and only if the token allows a refresh. For example, expiresIn 400000 triggers
        // a refresh, while 500000 does not unless cookies are missing. A null result never counts
        // as expiring.
        if ((isExpiringSoon(result) || !controller.hasAccountInfo()) && token.canRefresh()) {
            try {
                refresh = PassportApi.refreshToken2(token.accessToken, token.refreshToken, buildCookieParams());
            } catch (BiliPassportException e) {
                BLog.w("BiliPassport", "refresh token error", e);
                if (e.isTokenInvalid()) {
                    invalidateToken();
                    throw e;
                }
            }
            // Refresh errors other than an invalid token are ignored. The OAuth info returned is
            // the one fetched before the refresh.
            if (refresh != null && refresh.accessToken.isValid()) {
                controller.saveToken(refresh.accessToken);
                controller.saveAccountInfo(refresh.loginInfo);
                postTokenMessage(4);
            }

        }

        return result;
    }

    private boolean isExpiringSoon(OAuthInfo info) {
        return info != null && info.expiresIn < 432000L;
    }

    /**
     * Clears the token and account info on disk and in memory, then broadcasts code 3.
     */
    private void invalidateToken() {
        controller.clearToken();
        controller.clearAccountInfo();
        postTokenMessage(3);
    }

    /**
     * 使用帐号+密码登录
     */
    @WorkerThread
    public LoginResult signInWithVerify(String username, String password, String validate) throws BiliPassportException {
        LoginResult loginResult = PassportApi.signInWithVerify2(username, password, validate);
        saveLoginResult(loginResult);
        return loginResult;
    }

    /**
     * 使用帐号+密码登录
     */
    @WorkerThread
    public LoginResult loginWithParams(String username, String password, Map<String, String> param) throws BiliPassportException {
        LoginResult loginResult = PassportApi.loginWithParams(username, password, param);
        saveLoginResult(loginResult);
        return loginResult;
    }

    /**
     * 使用授权码获取Access Token
     */
    @WorkerThread
    public LoginResult loginWithAuthCode(String authCode) throws BiliPassportException {
        LoginResult result = PassportApi.acquireAccessToken2(authCode, "authorization_code");
        saveLoginResult(result);
        return result;
    }

    /**
     * 使用指定key获取Access Token
     */
    @WorkerThread
    public LoginResult loginByKey(String key, String validaterun) throws BiliPassportException {
        LoginResult result = PassportApi.acquireAccessToken2(key, validaterun);
        saveLoginResult(result);
        return result;
    }

    /**
     * Null or invalid results are not saved and post nothing, but callers still receive them.
     */
    private void saveLoginResult(LoginResult result) {
        if (result != null
                && result.accessToken != null
                && result.accessToken.isValid()) {

            controller.saveToken(result.accessToken);
            controller.saveAccountInfo(result.loginInfo);
            postTokenMessage(1);
        }
    }

    /**
     * 退出登录
     */
    @Deprecated
    @WorkerThread
    public void logout(String jsonToken) throws BiliPassportException {
        signOutInternal(controller.getToken(), jsonToken);
    }

    @WorkerThread
    private void signOutInternal(@Nullable AccessToken token, String jsonToken) throws BiliPassportException {
        // Local state is cleared and broadcast before the network request. If the request throws,
        // clearAccountInfo below is not reached and account info stays stored.
        controller.clearToken();
        postTokenMessage(2);

        if (token != null) {
            // An empty jsonToken uses the plain sign-out call; otherwise jsonToken is sent as an
            // extra argument.
            if (StringUtils.isEmpty(jsonToken)) {
                PassportApi.signOut2(token.accessToken, buildCookieParams());
            } else {
                PassportApi.signOutWithExtra(token.accessToken, buildCookieParams(), jsonToken);
            }
        }

        controller.clearAccountInfo();
    }

    /**
     * 通知订阅者账号信息更新
     */
    @WorkerThread
    public void notifyInfoUpdated() {
        subscriptions.publish(Topic.ACCOUNT_INFO_UPDATE);
    }

    /**
     * Uses cookie info from the stored account when it is present, and an empty cookie map
     * otherwise.
     */
    private BiliAuthService.CookieParamsMap buildCookieParams() {
        return controller.hasAccountInfo()
                ? new BiliAuthService.CookieParamsMap(controller.getAccountInfo().cookieInfo)
                : new BiliAuthService.CookieParamsMap();
    }

    private void postTokenMessage(int what) {
        controller.sendMessage(what);
    }

    /**
     * Saves only valid tokens and announces a sign-in with code 1; account info is left untouched.
     */
    public void saveToken(final AccessToken accessToken) {
        if (accessToken != null && accessToken.isValid()) {
            controller.saveToken(accessToken);
            postTokenMessage(1);
        }
    }

}
