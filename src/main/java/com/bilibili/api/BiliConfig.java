/*
 * Exposes app configuration through a static provider that must be registered with setProvider
 * before the getters run. The guarded getters throw IllegalStateException when no provider is set
 * and otherwise delegate to it. The signed-secret, mobi_app and user-agent accessors go through
 * those guarded getters.
 */
package com.bilibili.api;

import android.support.annotation.Nullable;

import com.bilibili.nativelibrary.LibBili;

import java.util.Map;

public class BiliConfig {

    private static ConfigProvider provider;

    public static void setProvider(ConfigProvider provider) {
        BiliConfig.provider = provider;
    }

    /**
     * 返回签名后的appSecret
     *
     * @return 签名后的appSecret
     */
    public static String getSignedAppSecret() {
        // Reads the secret through getAppSecret, so it fails the same way when no provider is set;
        // LibBili does the signing natively.
        return LibBili.signString(getAppSecret());
    }

    public static String getChannel() {
        checkInitialized();
        return provider.getChannel();
    }

    public static int getBuildNumber() {
        checkInitialized();
        return provider.getBuildNumber();
    }

    public static String getAppKey() {
        checkInitialized();
        return provider.getAppKey();
    }

    public static String getAppSecret() {
        checkInitialized();
        return provider.getAppSecret();
    }

    /**
     * The provider gives the mobi_app under getAppSecret (as DeviceInfo2 reads it) and the user
     * agent under getChannel.
     */
    public static String getMobiApp() {
        return getAppSecret();
    }

    public static String getUserAgent() {
        return getChannel();
    }

    /**
     * getChannel, getBuildNumber, getAppKey and getAppSecret call this before delegating, which
     * turns a missing provider into IllegalStateException.
     */
    private static void checkInitialized() throws IllegalStateException {
        if (provider == null) {
            throw new IllegalStateException("Call BiliConfig.init() first!");
        }
    }

    @Nullable
    public static Map<String, String> getExtraParams() {
        return provider.getExtraParams();
    }

    public interface ConfigProvider {

        String getChannel();

        int getBuildNumber();

        String getAppKey();

        String getAppSecret();

        @Nullable
        Map<String, String> getExtraParams();
    }
}
