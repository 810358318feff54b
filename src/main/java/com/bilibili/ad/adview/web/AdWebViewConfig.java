/*
 * Immutable config for ad web views, made through a builder, holding an enabled flag and an
 * optional AdWebInfo. The AdWebInfo carries an APK whitelist, an open whitelist and an ad callback
 * string.
 */
package com.bilibili.ad.adview.web;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.adcommon.apkdownload.bean.WhiteApk;

import java.util.ArrayList;
import java.util.List;

public final class AdWebViewConfig {

    @Nullable private AdWebInfo webInfo;
    private boolean enabled;

    private AdWebViewConfig(@Nullable AdWebInfo webInfo, boolean enabled) {
        this.webInfo = webInfo;
        this.enabled = enabled;
    }

    @Nullable
    public AdWebInfo getWebInfo() {
        return webInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Fields not set on the builder give a null web info and a false enabled flag.
     */
    public static class AdWebViewConfigBuilder {
        @Nullable private AdWebInfo webInfo;
        private boolean enabled;

        public AdWebViewConfigBuilder setWebInfo(@Nullable AdWebInfo webInfo) {
            this.webInfo = webInfo;
            return this;
        }

        public AdWebViewConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AdWebViewConfig build() {
            return new AdWebViewConfig(webInfo, enabled);
        }
    }

    @Keep
    public static class AdWebInfo {
        @Nullable private List<WhiteApk> mWhiteApkList;
        @Nullable private List<String> mWhiteOpenList;
        @Nullable private String mAdCb;

        public AdWebInfo(@Nullable List<WhiteApk> whiteApkList, @Nullable List<String> whiteOpenList, @Nullable String adCb) {
            mWhiteApkList = whiteApkList;
            mWhiteOpenList = whiteOpenList;
            mAdCb = adCb;
        }

        @Nullable
        public List<WhiteApk> getWhiteApkList() {
            // Never returns null despite the annotation: a missing list yields a fresh empty list
            // on each call, so changes to it are not kept.
            return mWhiteApkList == null ? new ArrayList<>() : mWhiteApkList;
        }

        @Nullable
        public List<String> getWhiteOpenList() {
            return mWhiteOpenList == null ? new ArrayList<>() : mWhiteOpenList;
        }

        @Nullable
        public String getAdCb() {
            // A missing callback string is returned as "".
            return mAdCb == null ? "" : mAdCb;
        }
    }
}
