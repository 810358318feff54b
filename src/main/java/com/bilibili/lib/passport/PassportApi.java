/*
 * Wraps the authentication service calls. Each method gets the lazily created service, builds a
 * call, runs it synchronously and unwraps the response envelope. Transport, parse, HTTP-status and
 * nonzero-code failures all become BiliPassportException. Login and refresh results go through
 * parseAccessToken or loginWithParams, which also turn the token's relative lifetime into an
 * absolute expiry. They use the server Date header when it is present and the device clock
 * otherwise. Password logins first fetch a key and encrypt the password with it.
 */
package com.bilibili.lib.passport;

import app.player.ApiCall;

import com.bilibili.lib.account.model.AuthorizeResult;
import com.bilibili.lib.account.model.LoginResult;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import retrofit2.Response;

/**
 * bilibili 通行证认证服务
 *
 */
public class PassportApi {

    /**
     * Declared volatile so that the double-checked creation in getService publishes a fully built
     * instance to other threads.
     */
    private static volatile BiliAuthService service;

    /**
     * The unsynchronized check skips the lock once the service exists. The second check inside the
     * lock stops two racing threads from both creating a service.
     */
    private static BiliAuthService getService() {
        if (service == null) {
            synchronized (PassportApi.class) {
                if (service == null) {
                    service = ServiceFactory.create(BiliAuthService.class);
                }
            }
        }

        return service;
    }

    private static String encryptPassword(String rawPassword) throws BiliPassportException {
        AuthKey key = fetchAuthKey();
        // When the key request returns no data, the password is returned unchanged. An exception
        // from fetchAuthKey propagates to the caller instead.
        return key != null ? key.encryptPassword(rawPassword) : rawPassword;
    }

    private static AuthKey fetchAuthKey() throws BiliPassportException {
        BiliAuthService service = getService();
        return execute(service.getKey());
    }

    public static AuthorizeResult register(String phone,
                                           String captchaId,
                                           String captcha,
                                           String sessionId,
                                           String referrer) throws BiliPassportException {
        return execute(getService().registerByTel(phone, captchaId, captcha, sessionId, referrer, true));
    }

    public static AuthorizeResult resetPassword2(String phone, String captchaId, String captcha) throws BiliPassportException {
        return execute(getService().resetPassword(phone, captchaId, captcha, true));
    }

    public static void sendSmsCaptcha(String type, String phone, boolean voice, String captcha) throws BiliPassportException {
        // The voice flag is sent as 1 or 0. The returned data is discarded, so only failures are
        // visible, as exceptions.
        execute(getService().sendSMSCaptcha(type, phone, voice ? 1 : 0, captcha));
    }

    public static void verifyCaptcha2(String type, String code, boolean voice, String phone) throws BiliPassportException {
        execute(getService().verifyCaptcha(type, code, voice ? 1 : 0, phone));
    }

    public static AuthorizeCode authorizeByApp2(String appkey, String sign, String ts, String mid, String pid) throws BiliPassportException {
        return execute(getService().authorizeByApp(appkey, sign, ts, mid, pid));
    }

    public static LoginResult acquireAccessToken2(String validaterun, String key) throws BiliPassportException {
        return parseAccessToken(getService().acquireAccessToken(validaterun, key, DeviceInfo2.getBuvid(), DeviceInfo2.getBiliLocalId()));
    }

    static LoginResult signInWithVerify2(String username, String password, String validate) throws BiliPassportException {
        BiliAuthService service = getService();
        // Encryption runs before the sign-in request, so each call first makes a separate key
        // request.
        password = encryptPassword(password);
        return parseAccessToken(service.signInWithVerify(username, password, validate));
    }

    static LoginResult loginWithParams(String username, String password, Map<String, String> param) throws BiliPassportException {
        BiliAuthService service = getService();
        Response<GeneralResponse<LoginResult>> response;
        password = encryptPassword(password);

        // Device fields are added on top of the caller's extra parameters in a new map.
        final Map<String, String> params = DeviceInfo2.withCommonParams(param);
        try {
            response = service.loginV3(username, password, params).execute();
        } catch (IOException | BiliApiParseException e) {
            throw new BiliPassportException(e);
        }

        if (response.isSuccessful()) {
            GeneralResponse generalResponse = response.body();

            if (generalResponse == null) {
                throw new BiliPassportException(-2);
            } else if (generalResponse.code == 0 || generalResponse.code == -105) {
                if (generalResponse.data == null) {
                    throw new BiliPassportException(-2);
                }
                if (generalResponse.code == -105) {
                    BiliPassportException err = new BiliPassportException(generalResponse.code, generalResponse.message);
                    err.payLoad = ((LoginResult) generalResponse.data).payLoad;
                    throw err;
                } else {
                    LoginResult result = (LoginResult) generalResponse.data;
                    AccessToken token = result.accessToken;
                    if (token != null) {
                        // Expiry is the server time in seconds plus expiresIn. For example, a Date
                        // header of 1000000 s and an expiresIn of 7200 give an expireTime of
                        // 1007200. Without the header, the device clock supplies the base.
                        Date serviceTime = response.headers().getDate("Date");
                        if (serviceTime != null) {
                            token.expireTime = serviceTime.getTime() / 1000 + token.expiresIn;
                        } else {
                            token.expireTime = System.currentTimeMillis() / 1000 + token.expiresIn;
                        }
                    }
                    return result;
                }
            } else {
                throw new BiliPassportException(generalResponse.code, generalResponse.message);
            }
        } else {
            // Any non-2xx HTTP status becomes the exception code.
            throw new BiliPassportException(response.code());
        }
    }

    static LoginResult refreshToken2(String access_key, String refresh_key, BiliAuthService.CookieParamsMap cookies) throws BiliPassportException {
        return parseAccessToken(getService().refreshToken(access_key, refresh_key, cookies));
    }

    static OAuthInfo fetchOAuthInfo(String accessToken, BiliAuthService.CookieParamsMap cookies) throws BiliPassportException {
        return execute(getService().oauthInfo(accessToken, cookies, DeviceInfo2.withCommonParams(null)));
    }

    static void signOut2(String accessKey, BiliAuthService.CookieParamsMap cookies) throws BiliPassportException {
        execute(getService().signOut(accessKey, cookies));
    }

    static void signOutWithExtra(String accessKey, BiliAuthService.CookieParamsMap cookies, String tokenInfo) throws BiliPassportException {
        execute(getService().signOut(accessKey, cookies, tokenInfo));
    }

    /**
     * Unlike loginWithParams, this path lets unwrapResponse reject HTTP errors and nonzero codes
     * first. A code-0 envelope with null data is then turned into -2 here.
     */
    private static LoginResult parseAccessToken(ApiCall<GeneralResponse<LoginResult>> response) throws BiliPassportException {
        Response<GeneralResponse<LoginResult>> httpResponse;
        try {
            httpResponse = response.execute();
        } catch (IOException | BiliApiParseException e) {
            throw new BiliPassportException(e);
        }

        LoginResult result = unwrapResponse(httpResponse);
        Date date = httpResponse.headers().getDate("Date");

        if (result == null) {
            throw new BiliPassportException(-2);
        }

        if (result.accessToken != null) {
            AccessToken authToken = result.accessToken;
            long expiresIn = authToken.expiresIn;
            if (date != null) {
                authToken.expireTime = date.getTime() / 1000 + expiresIn;
            }

            // The device clock is used only when no Date header set the expiry and expireTime is
            // still 0. A nonzero expireTime that was already parsed into the token is kept when
            // the header is missing.
            if (authToken.expireTime == 0) {
                authToken.expireTime = expiresIn + System.currentTimeMillis() / 1000;
            }
        }
        return result;
    }

    /**
     * Both exception types are wrapped into BiliPassportException. The result can be null when the
     * code is 0 and data is absent, because unwrapResponse does not check data. encryptPassword
     * relies on that null.
     */
    private static <T> T execute(ApiCall<GeneralResponse<T>> response) throws BiliPassportException {
        Response<GeneralResponse<T>> httpResponse;
        try {
            httpResponse = response.execute();
        } catch (IOException e) {
            throw new BiliPassportException(e);
        } catch (BiliApiParseException e) {
            throw new BiliPassportException(e);
        }

        return unwrapResponse(httpResponse);
    }

    /**
     * -2 marks a successful HTTP response with no body. A nonzero envelope code carries the server
     * message. Non-2xx responses use the HTTP status as the code.
     */
    private static <T> T unwrapResponse(Response<GeneralResponse<T>> httpResponse) throws BiliPassportException {
        if (httpResponse.isSuccessful()) {
            GeneralResponse<T> resp = httpResponse.body();
            if (resp == null) {
                throw new BiliPassportException(-2);
            }
            if (resp.code != 0) {
                throw new BiliPassportException(resp.code, resp.message);
            }
            return resp.data;
        } else {
            throw new BiliPassportException(httpResponse.code());
        }
    }
}
