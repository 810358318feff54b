/*
 * Per-process facade over the passport manager: login, logout, token refresh and the SMS or
 * registration calls are forwarded to PassportManager or PassportApi, and a BiliPassportException
 * is rethrown as AccountException with the same code. Account details come from the myinfo
 * endpoint through fetchAccountInfo, which stores them in memory and in AccountCache and then
 * notifies passport. Readers such as isVip and getLevel all go through getAccountInfo2, which
 * returns null without an access token and otherwise serves the in-memory or cached copy.
 * getInstance needs a non-null context on its first call only.
 */
package com.bilibili.lib.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.ProcessUtils;
import app.player.ResponseHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.AuthorizeResult;
import com.bilibili.lib.account.model.LoginInfo;
import com.bilibili.lib.account.model.UserSafeInfo;
import com.bilibili.lib.account.model.VipUserInfo;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.passport.AccessToken;
import com.bilibili.lib.passport.AuthorizeCode;
import com.bilibili.lib.passport.BiliPassportException;
import com.bilibili.lib.passport.OAuthInfo;
import com.bilibili.lib.passport.PassportApi;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.util.Map;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;

public class BiliAccount {
    private static final String MODULE = "BiliAccount";
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static BiliAccount instance;

    /**
     * True outside the main process; getAccountInfo2 then rereads storage on every call instead of
     * keeping accountInfo in memory.
     */
    private final boolean readFromStorage;
    private final AccountCache accountCache;
    private PassportManager passport;
    /**
     * In-memory copy used only in the main process; replaced by setAccountInfo, filled lazily from
     * the cache and cleared by clearAccount.
     */
    private AccountInfo accountInfo;

    public static synchronized BiliAccount getInstance(@Nullable Context context) {
        // Once the instance exists, a null context is accepted and ignored.
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null!");
            }
            instance = new BiliAccount(context);
        }
        return instance;
    }


    public static BiliAccount get(@Nullable Context context) {
        return getInstance(context);
    }

    private BiliAccount(Context context) {
        // Holds the application context so the singleton keeps no reference to a shorter-lived
        // component.
        context = context.getApplicationContext();
        readFromStorage = !ProcessUtils.isMainProcess();
        passport = PassportManager.getInstance(context);
        accountCache = new AccountCache(context);
    }

    @WorkerThread
    public LoginResult login(String userid, String pwd, String captcha) throws AccountException {
        try {
            com.bilibili.lib.account.model.LoginResult result = passport.signInWithVerify(userid, pwd, captcha);
            LoginResult loginResult = new LoginResult();
            // The token string comes from the passport result's AccessToken, or null when none was
            // issued, and the result's payLoad is exposed as refreshToken.
            loginResult.accessToken = result.accessToken == null ? null : result.accessToken.accessToken;
            loginResult.refreshToken = result.payLoad;
            loginResult.status = result.status;
            return loginResult;
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }


    @WorkerThread
    public LoginResult loginWithExtras(String username, String password, @NonNull Map<String, String> extras)
            throws AccountException {

        LoginResult result;
        try {
            com.bilibili.lib.account.model.LoginResult loginResult = passport.loginWithParams(username, password, extras);
            result = new LoginResult();
            result.accessToken = loginResult.accessToken == null ? null : loginResult.accessToken.accessToken;
            result.refreshToken = loginResult.payLoad;
            result.status = loginResult.status;
            result.sessionId = loginResult.sessionId;
        } catch (BiliPassportException e) {
            AccountException exception = new AccountException(e.code, e.getMessage(), e);
            // Only code -105 copies the passport payload onto the exception, where callers read it
            // from payLoad.
            if (e.code == -105) {
                exception.payLoad = e.payLoad;
            }
            throw exception;
        }
        return result;
    }

    public boolean isLoggedIn() {
        return passport.isLogin();
    }

    @WorkerThread
    public void logout() throws AccountException {
        try {
            // The calling class and method, found from the stack, are passed along with the
            // logout.
            passport.logout(getCallerMethod());
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    @WorkerThread
    public void revokeToken() throws AccountException {
        try {
            // Same passport logout as logout, but with an empty caller string.
            passport.logout("");
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    @WorkerThread
    public com.bilibili.lib.account.model.LoginResult refreshToken(String code) throws AccountException {
        try {
            return passport.loginWithAuthCode(code);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    @WorkerThread
    public com.bilibili.lib.account.model.LoginResult refreshTokenWithGrant(String url, String grant) throws AccountException {
        try {
            // A null or empty grant becomes authorization_code before the passport call.
            grant = TextUtils.isEmpty(grant) ? "authorization_code" : grant;
            return passport.loginByKey(url, grant);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    public AccountInfo getAccountInfo2() {
        // Without an access token null is returned, even if a cached copy still exists.
        if (passport.getAccessToken() == null) {
            return null;
        }
        if (readFromStorage) {
            return loadCachedInfo();
        }
        // Once loaded, the in-memory copy is returned without taking the lock.
        if (accountInfo != null) {
            return accountInfo;
        }
        synchronized (this) {
            // Loads what is stored under the current mid; this can still be null when nothing was
            // cached or the stored JSON fails to parse.
            accountInfo = loadCachedInfo();
        }
        return accountInfo;
    }

    public void setAccountInfo(final AccountInfo accountInfo) {
        synchronized (this) {
            this.accountInfo = accountInfo;
            // The memory copy is replaced even with null or mid-less info, but passport is
            // notified only when the cache accepted the save, that is non-null info with a
            // positive mid.
            if (this.accountCache.saveAccountInfo(accountInfo))
                passport.notifyInfoUpdated();
        }
    }

    public boolean isVip() {
        // These readers go through getAccountInfo2, so they report false or null when there is no
        // token or no cached info.
        AccountInfo info = getAccountInfo2();
        return info != null && info.getVipInfo() != null && info.getVipInfo().isEffectiveVip();
    }

    public boolean isVipFrozen() {
        AccountInfo info = getAccountInfo2();
        return info != null && info.getVipInfo() != null && info.getVipInfo().isFrozen();
    }

    public boolean isFormalAccount() {
        AccountInfo info = getAccountInfo2();
        return info != null && info.isFormalAccount();
    }

    public boolean isLittleVip() {
        AccountInfo info = getAccountInfo2();
        return info != null && info.isLittleVip();
    }

    public String getVipLabelPath() {
        AccountInfo info = getAccountInfo2();
        if (info != null) {
            VipUserInfo vipInfo = info.getVipInfo();
            if (vipInfo != null) {
                return vipInfo.getLabelPath();
            }
        }
        return null;
    }

    @WorkerThread
    public UserSafeInfo getUserSafeInfo2() throws AccountException {
        UserSafeInfo info = null;
        String accessKey = passport.getAccessToken();
        // A null or empty key fails with code -101 before any request is sent.
        requireToken(accessKey);
        ApiCall<GeneralResponse<UserSafeInfo>> apiCall = ServiceFactory
                .create(AccountApi.class)
                .getUserSafeInfo(accessKey);

        try {
            // A BiliApiException keeps its mCode on the AccountException, while HTTP, parse and IO
            // failures become code 0 through the cause-only constructor.
            info = ResponseHelper.getGeneralBody(apiCall.execute());
        } catch (BiliApiException e) {
            throw new AccountException(e.mCode, e);
        } catch (HttpException | BiliApiParseException | IOException e) {
            throw new AccountException(e);
        }
        return info;
    }

    @WorkerThread
    public AccountInfo refreshAccountInfo() throws AccountException {
        return fetchAccountInfo(passport.getAccessToken());
    }

    @WorkerThread
    public AccountInfo fetchAccountInfo(String accessKey) throws AccountException {
        requireToken(accessKey);
        // AccountInfoParser replaces the default converter, so the GeneralResponse is built by
        // hand and data is mapped only when code is 0.
        ApiCall<GeneralResponse<AccountInfo>> apiCall = ServiceFactory
                .create(AccountApi.class)
                .getAccountInfo(accessKey)
                .withConverter(new AccountInfoParser());
        try {
            AccountInfo info = ResponseHelper.getGeneralBody(apiCall.execute());
            // A non-null result updates both the memory copy and the cache; a null one becomes
            // code -101, which the catches below do not intercept.
            if (info != null) setAccountInfo(info);
            else throw new AccountException(-101);
            return info;
        } catch (BiliApiException e) {
            throw new AccountException(e.mCode, e);
        } catch (HttpException | BiliApiParseException | IOException e) {
            throw new AccountException(e);
        }
    }

    private void requireToken(String accessKey) throws AccountException {
        if (TextUtils.isEmpty(accessKey)) {
            throw new AccountException(-101);
        }
    }

    private AccountInfo loadCachedInfo() {
        // The key depends on the current token's mid, so with no token this looks up mid 0, which
        // saveAccountInfo never writes.
        return accountCache.loadAccountInfo(getMid());
    }

    public long getMid() {
        AccessToken token = passport.getToken();
        // 0 stands for no token, here and in getExpireTime.
        return token == null ? 0 : token.mid;
    }

    public String getAccessKey() {
        return passport.getAccessToken();
    }

    public long getExpireTime() {
        AccessToken token = passport.getToken();
        return token == null ? 0 : token.expiresIn;
    }

    public boolean isTokenValid() {
        AccessToken token = passport.getToken();
        // Without a token isTokenValid gives false and isTokenExpired gives true; with one, both
        // defer to the token's own checks.
        return token != null && token.isValid();
    }

    public boolean isTokenExpired() {
        AccessToken token = passport.getToken();
        return token == null || token.isExpired();
    }

    @WorkerThread
    public LoginInfo getSessionInfo() {
        return passport.getAccountInfo();
    }

    public void clearSession() {
        // Clears only passport's stored login info, not the cached account info that clearAccount
        // removes.
        passport.clearAccountInfo();
    }

    public void clearAccount() {
        synchronized (this) {
            accountInfo = null;
            // Goes through the provider's delete with null args, which empties every key in the
            // auth preferences file.
            accountCache.clearValues();
        }
    }

    public void subscribe(Topic topic, AccountListener listener) {
        passport.subscribe(topic, listener);
    }

    public void subscribe(AccountListener listener, Topic... topics) {
        passport.subscribeTopics(listener, topics);
    }

    public void subscribe(AccountListener listener) {
        passport.subscribeAll(listener);
    }

    public void unsubscribe(Topic topic, AccountListener listener) {
        passport.unsubscribe(topic, listener);
    }

    public void unsubscribe(AccountListener listener, Topic... topics) {
        passport.unsubscribeTopics(listener, topics);
    }

    public void unsubscribe(AccountListener listener) {
        passport.unsubscribeAll(listener);
    }

    public OAuthInfo getOAuthInfo() throws AccountException {
        try {
            return passport.getOAuthInfo();
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    public int getAnswerStatus() {
        AccountInfo info = getAccountInfo2();
        // -1 marks missing info, here and in getLevel.
        return info == null ? -1 : info.getAnswerStatus();
    }

    public int getLevel() {
        AccountInfo info = getAccountInfo2();
        return info == null ? -1 : info.getLevel();
    }

    @Deprecated
    public int getLevel(Context context) {
        // The context argument is ignored.
        return getLevel();
    }

    public void logoutQuietly() {
        try {
            // Any AccountException from logout is logged at debug level and swallowed.
            logout();
        } catch (AccountException e) {
            BLog.d(MODULE, "logout with account exception" , e);
        }
    }

    @WorkerThread
    public void saveCredentials(String telephone,
                                String countryCode,
                                boolean agree,
                                String smsCode) throws AccountException {
        try {
            // Forwards all four arguments to PassportApi.sendSmsCaptcha and rethrows a failure
            // with its code.
            PassportApi.sendSmsCaptcha(telephone, countryCode, agree, smsCode);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code, e);
        }
    }

    @WorkerThread
    public void updateCredentials(String oldPwd, String newPwd, boolean agree, String smsCode) throws  AccountException {
        try {
            // Forwards all four arguments to PassportApi.verifyCaptcha2 and rethrows a failure
            // with its code.
            PassportApi.verifyCaptcha2(oldPwd, newPwd, agree, smsCode);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code ,e);
        }
    }

    @WorkerThread
    public AuthorizeResult authenticate(String smsCode, String telephone, String pwd, String countryCode, String userName)
    throws AccountException {
        try {
            // Passes the arguments unchanged to PassportApi.register.
            return PassportApi.register(smsCode, telephone, pwd, countryCode, userName);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code ,e);
        }
    }

    @WorkerThread
    public AuthorizeResult loginByCode(String code, String token ,String oauth) throws AccountException {
        try {
            // Passes the arguments unchanged to PassportApi.resetPassword2.
            return PassportApi.resetPassword2(code, token, oauth);
        } catch (BiliPassportException e) {
            throw new AccountException(e.code ,e);
        }
    }

    /**
     * Builds a token from the given fields and hands it to passport, which keeps it only when valid.
     */
    public void saveToken(long mid, long expiresAt, String accessToken, String refreshToken, long expiresIn) {
        // expiresAt is copied into expireTime and expiresIn into expiresIn, with no check made
        // here.
        AccessToken accessToken1 = new AccessToken();
        accessToken1.mid = mid;
        accessToken1.expireTime = expiresAt;
        accessToken1.accessToken = accessToken;
        accessToken1.refreshToken = refreshToken;
        accessToken1.expiresIn = expiresIn;
        passport.saveToken(accessToken1);
    }

    public AuthorizeCode authorize(String smsCode, String telephone, String pwd, String countryCode, String userName)
    throws BiliPassportException{
        // Unlike the other PassportApi wrappers, a BiliPassportException propagates without being
        // wrapped.
        return PassportApi.authorizeByApp2(smsCode, telephone, pwd, countryCode, userName);
    }

    /**
     * 根据本类的类名在调用栈中找出调用方法
     */
    @Nullable
    public String getCallerMethod() {
        // An empty string, not null, is returned when no frame of this class is followed by
        // another frame.
        String cm = "";
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        if (BiliAccount.class.getPackage() != null) {
            String pack = BiliAccount.class.getName();
            BLog.e("LogoutCheck", "==packageName==" + pack);
            if (!StringUtils.isBlank((CharSequence) pack) && stes != null && stes.length > 0) {
                int num = 0;
                for (int i = 0; i < stes.length; ++i) {
                    BLog.e("LogoutCheck", "==classname:method==" + stes[i].getClassName()+":"+stes[i].getMethodName());

                    // num always runs one ahead of i, so stes[num] is the frame below each match
                    // and the last match wins; with frames Thread, BiliAccount.getCallerMethod,
                    // BiliAccount.logout, X.onClick, the matches at i=1 and i=2 give
                    // BiliAccount:logout, then X:onClick.
                    ++num;
                    if (pack.equalsIgnoreCase(stes[i].getClassName()) && num < stes.length) {
                        cm = stes[num].getClassName() + ":" + stes[num].getMethodName();
                        BLog.e("revokeapi", cm);
                    }
                }
            }
        }

        return cm;
    }
}
