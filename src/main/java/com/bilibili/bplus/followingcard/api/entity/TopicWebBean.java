/*
 * Describes page components for a topic web view. Each entry has a type and an optional config,
 * and that config holds a background image's aspect ratio string and URL.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class TopicWebBean {
    @Nullable
    public List<ImageTypesBean> component_types;

    public boolean isComplete;

    @Keep
    public static class ImageTypesBean {
        public int type;
        @Nullable
        public ConfigBean cfg;
    }

    @Keep
    public static class ConfigBean {
        @Nullable
        public ImageBean bkg_img;
    }

    @Keep
    public static class ImageBean {
        @Nullable
        public String proportion;//宽高比
        @Nullable
        public String url;//背景图url
    }


}
