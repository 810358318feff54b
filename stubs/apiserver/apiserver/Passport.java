/*
 * Stand-in for the passport server (sign-in, tokens, sign-out), part of the API stand-in
 * (ApiServer). A plain sign-in: a user name is taken as an account the first time it signs in, with
 * the password it gave; a later sign-in must give the same password. Passwords arrive RSA-encrypted
 * (after the key's hash) with the key that /api/oauth2/getKey hands out. Each sign-in issues an
 * access token and a refresh token; the account's info (/x/v2/account/myinfo), the token's info,
 * a refresh and a sign-out answer from them. Accounts are numbered from 10001 on, in the order they
 * first sign in.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

final class Passport {
    static final long EXPIRES_IN = 30 * 24 * 3600;
    private final KeyPair keys;
    private final String hash = UUID.randomUUID().toString().substring(0, 16);
    /** user name -> {mid, password} */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** access token -> account; refresh token -> access token */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    Passport() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account signed in with an access token, or null. */
    JSONObject account(String accessKey) {
        return accessKey == null ? null : tokens.get(accessKey);
    }

    /** The answer to a passport call, or null when the path isn't one. */
    JSONObject answer(String path, Map<String, String> params, JSONObject myInfoFile) {
        switch (path) {
            case "/api/oauth2/getKey":
                JSONObject key = new JSONObject();
                key.put("hash", hash);
                key.put("key", "-----BEGIN PUBLIC KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n");
                return ApiServer.envelope(0, "0", key);
            case "/api/v2/oauth2/login":
            case "/api/v3/oauth2/login":
                return signIn(params.get("username"), params.get("password"));
            case "/x/v2/account/myinfo":
                JSONObject account = tokens.get(params.get("access_key"));
                if (account == null || myInfoFile == null) {
                    return ApiServer.envelope(-101, "account not signed in", null);
                }
                JSONObject info = new JSONObject(myInfoFile.getJSONObject("data"));
                info.put("mid", account.getLongValue("mid"));
                info.put("name", account.getString("name"));
                return ApiServer.envelope(0, "0", info);
            case "/api/v3/oauth2/info":
                account = tokens.get(params.get("access_token"));
                if (account == null) {
                    return ApiServer.envelope(-101, "account not signed in", null);
                }
                JSONObject oauth = new JSONObject();
                oauth.put("mid", account.getLongValue("mid"));
                oauth.put("access_token", params.get("access_token"));
                oauth.put("expires_in", EXPIRES_IN);
                return ApiServer.envelope(0, "0", oauth);
            case "/api/v2/oauth2/refresh_token":
                String old = refreshTokens.remove(params.get("refresh_token"));
                if (old == null || !old.equals(params.get("access_token"))) {
                    return ApiServer.envelope(-101, "account not signed in", null);
                }
                return ApiServer.envelope(0, "0", issue(tokens.remove(old)));
            case "/api/v2/oauth2/revoke":
                tokens.remove(params.get("access_token"));
                refreshTokens.values().remove(params.get("access_token"));
                return ApiServer.envelope(0, "0", null);
            default:
                return null;
        }
    }

    private JSONObject signIn(String name, String encrypted) {
        String password = decrypt(encrypted);
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return ApiServer.envelope(-629, "wrong user name or password", null);
        }
        JSONObject account = accounts.get(name);
        if (account == null) {
            account = new JSONObject();
            account.put("mid", 10001L + accounts.size());
            account.put("name", name);
            account.put("password", password);
            accounts.put(name, account);
        } else if (!account.getString("password").equals(password)) {
            return ApiServer.envelope(-629, "wrong user name or password", null);
        }
        JSONObject result = issue(account);
        result.put("status", 0);
        return ApiServer.envelope(0, "0", result);
    }

    /** A new token pair for the account, with the session's cookies. */
    private JSONObject issue(JSONObject account) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, account);
        refreshTokens.put(refresh, access);
        JSONObject token = new JSONObject();
        token.put("mid", account.getLongValue("mid"));
        token.put("access_token", access);
        token.put("refresh_token", refresh);
        token.put("expires_in", EXPIRES_IN);
        JSONArray cookies = new JSONArray();
        cookies.add(cookie("DedeUserID", account.getString("mid")));
        cookies.add(cookie("SESSDATA", access));
        JSONObject cookieInfo = new JSONObject();
        cookieInfo.put("cookies", cookies);
        JSONArray domains = new JSONArray();
        domains.add(".bilibili.com");
        cookieInfo.put("domains", domains);
        JSONObject result = new JSONObject();
        result.put("token_info", token);
        result.put("cookie_info", cookieInfo);
        return result;
    }

    private static JSONObject cookie(String name, String value) {
        JSONObject cookie = new JSONObject();
        cookie.put("name", name);
        cookie.put("value", value);
        cookie.put("http_only", 1);
        cookie.put("expires", System.currentTimeMillis() / 1000 + EXPIRES_IN);
        return cookie;
    }

    /** The password that the app encrypted after the key's hash; null when it can't be read. */
    private String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
            return plain.startsWith(hash) ? plain.substring(hash.length()) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
