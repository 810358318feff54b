package com.bilibili.lib.sharewrapper.basic;

import android.os.Bundle;

/**
 * The share parameters of an inner platform (a dynamic, a message): what a share callback's
 * prepareParams hands the share wrapper for them, one Bundle under the "share_" keys that the
 * dynamic share reads (share_content_url, share_publish...). The setters come in the names that
 * the callers use; the names of one parameter, listed together, write the same key.
 */
public class ShareExtraBuilder {
    private final Bundle bundle = new Bundle();

    public ShareExtraBuilder setAuthorId(long value) {
        bundle.putLong("share_author_id", value);
        return this;
    }

    public ShareExtraBuilder setAuthorName(String value) {
        bundle.putString("share_author_name", value);
        return this;
    }

    public ShareExtraBuilder setContentId(long value) {
        bundle.putLong("share_content_id", value);
        return this;
    }

    public ShareExtraBuilder setContentType(int value) {
        bundle.putInt("share_content_type", value);
        return this;
    }

    public ShareExtraBuilder setTitle(String value) {
        bundle.putString("share_title", value);
        return this;
    }

    public ShareExtraBuilder setDescription(String value) {
        bundle.putString("share_description", value);
        return this;
    }

    public ShareExtraBuilder setContentText(String value) {
        bundle.putString("share_content", value);
        return this;
    }

    public ShareExtraBuilder setContentUrl(String value) {
        bundle.putString("share_content_url", value);
        return this;
    }

    public ShareExtraBuilder setCoverUrl(String value) {
        bundle.putString("share_cover_url", value);
        return this;
    }

    public ShareExtraBuilder setImagePath(String value) {
        bundle.putString("share_image_path", value);
        return this;
    }

    public ShareExtraBuilder images(String[] value) {
        bundle.putStringArray("share_images", value);
        return this;
    }

    public ShareExtraBuilder imagesOnline(String value) {
        bundle.putString("share_images_support_online", value);
        return this;
    }

    public ShareExtraBuilder sketch(String value) {
        bundle.putString("share_sketch", value);
        return this;
    }

    public ShareExtraBuilder setEditContent(String value) {
        bundle.putString("share_edit_content", value);
        return this;
    }

    public ShareExtraBuilder repostCode(int value) {
        bundle.putInt("share_repost_code", value);
        return this;
    }

    public ShareExtraBuilder publish(boolean value) {
        bundle.putBoolean("share_publish", value);
        return this;
    }

    public ShareExtraBuilder setFrom(String value) {
        bundle.putString("share_from", value);
        return this;
    }

    public ShareExtraBuilder setCategory(String value) {
        bundle.putString("share_category", value);
        return this;
    }

    public ShareExtraBuilder setEditable(boolean value) {
        bundle.putBoolean("share_editable", value);
        return this;
    }

    public ShareExtraBuilder setFlag(boolean value) {
        bundle.putBoolean("share_flag", value);
        return this;
    }

    public ShareExtraBuilder setImageShare(boolean value) {
        bundle.putBoolean("share_image_share", value);
        return this;
    }

    public ShareExtraBuilder setSupportAll(boolean value) {
        bundle.putBoolean("share_support_all", value);
        return this;
    }

    public ShareExtraBuilder setLikeOnRepost(boolean value) {
        bundle.putBoolean("share_like_on_repost", value);
        return this;
    }

    public ShareExtraBuilder setExtraJson(String value) {
        bundle.putString("share_extra", value);
        return this;
    }

    public ShareExtraBuilder setVoteExtras(String value) {
        bundle.putString("share_vote_extras", value);
        return this;
    }

    public ShareExtraBuilder setTopic(String value) {
        bundle.putString("share_topic", value);
        return this;
    }

    public ShareExtraBuilder setRepostContent(String value) {
        bundle.putString("share_repost_content", value);
        return this;
    }

    public ShareExtraBuilder setPriority(int value) {
        bundle.putInt("share_priority", value);
        return this;
    }

    public ShareExtraBuilder setResourceId(long value) {
        bundle.putLong("share_resource_id", value);
        return this;
    }

    public ShareExtraBuilder setResourceType(int value) {
        bundle.putInt("share_resource_type", value);
        return this;
    }

    public ShareExtraBuilder setSourceLink(String value) {
        bundle.putString("share_source_link", value);
        return this;
    }

    public ShareExtraBuilder setShowTitle(boolean value) {
        bundle.putBoolean("share_show_title", value);
        return this;
    }

    public ShareExtraBuilder setTimeout(long value) {
        bundle.putLong("share_timeout", value);
        return this;
    }

    /** Starts from a bundle built elsewhere (a comment's attachment), its keys kept. */
    public ShareExtraBuilder setBundle(Bundle extras) {
        if (extras != null) {
            bundle.putAll(extras);
        }
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
