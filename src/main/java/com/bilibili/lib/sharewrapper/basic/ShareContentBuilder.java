package com.bilibili.lib.sharewrapper.basic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.DrawableRes;

/**
 * The share parameters of an outer platform (QQ, WeChat, Weibo, copy...): what a share callback's
 * prepareParams hands the share wrapper, one Bundle under the "params_" keys. The setters come in
 * the names that the callers use; names of one parameter write the same key.
 */
public class ShareContentBuilder {
    public static final String KEY_TITLE = "params_title";
    public static final String KEY_CONTENT = "params_content";
    public static final String KEY_TARGET_URL = "params_target_url";
    public static final String KEY_TYPE = "params_type";
    public static final String KEY_IMAGE_URL = "params_image_url";
    public static final String KEY_IMAGE_PATH = "params_image_path";
    public static final String KEY_IMAGE = "params_image";
    public static final String KEY_DEFAULT_IMAGE = "params_default_image";
    public static final String KEY_MEDIA_SRC = "params_media_src";
    public static final String KEY_AUDIO_URL = "params_audio_url";
    public static final String KEY_PROGRAM_ID = "params_program_id";
    public static final String KEY_PROGRAM_PATH = "params_program_path";
    public static final String KEY_USER_NAME = "params_user_name";
    public static final String KEY_DESCRIPTION = "params_description";
    public static final String KEY_EXTRA = "params_extra";

    private final Bundle bundle = new Bundle();

    private ShareContentBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public ShareContentBuilder setTitle(String title) {
        return put(KEY_TITLE, title);
    }

    public ShareContentBuilder setContent(String content) {
        return put(KEY_CONTENT, content);
    }

    public ShareContentBuilder setDescription(String description) {
        return put(KEY_DESCRIPTION, description);
    }

    public ShareContentBuilder setTargetUrl(String url) {
        return put(KEY_TARGET_URL, url);
    }

    /** type_text, type_image, type_web, type_video, type_audio or type_min_program. */
    public ShareContentBuilder setContentType(String type) {
        return put(KEY_TYPE, type);
    }

    public ShareContentBuilder setImageUrl(String url) {
        return put(KEY_IMAGE_URL, url);
    }

    public ShareContentBuilder setImage(Bitmap image) {
        bundle.putParcelable(KEY_IMAGE, image);
        return this;
    }

    public ShareContentBuilder setImagePath(String path) {
        return put(KEY_IMAGE_PATH, path);
    }

    public ShareContentBuilder defaultImageRes(@DrawableRes int resId) {
        bundle.putInt(KEY_DEFAULT_IMAGE, resId);
        return this;
    }

    public ShareContentBuilder mediaSrc(String src) {
        return put(KEY_MEDIA_SRC, src);
    }

    public ShareContentBuilder setAudioUrl(String url) {
        return put(KEY_AUDIO_URL, url);
    }

    public ShareContentBuilder setProgramId(String id) {
        return put(KEY_PROGRAM_ID, id);
    }

    public ShareContentBuilder setProgramPath(String path) {
        return put(KEY_PROGRAM_PATH, path);
    }

    public ShareContentBuilder setUserName(String userName) {
        return put(KEY_USER_NAME, userName);
    }

    /** Platform extras, such as a tag's bundle (TagBundleBuilder). */
    public ShareContentBuilder setExtra(Bundle extra) {
        bundle.putBundle(KEY_EXTRA, extra);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
