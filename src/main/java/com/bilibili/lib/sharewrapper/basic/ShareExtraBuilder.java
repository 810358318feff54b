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

    public ShareExtraBuilder authorId(long value) {
        return setAuthorId(value);
    }

    public ShareExtraBuilder setMid(long value) {
        return setAuthorId(value);
    }

    public ShareExtraBuilder setUid(long value) {
        return setAuthorId(value);
    }

    public ShareExtraBuilder setAuthorName(String value) {
        bundle.putString("share_author_name", value);
        return this;
    }

    public ShareExtraBuilder authorName(String value) {
        return setAuthorName(value);
    }

    public ShareExtraBuilder setUserName(String value) {
        return setAuthorName(value);
    }

    public ShareExtraBuilder setContentId(long value) {
        bundle.putLong("share_content_id", value);
        return this;
    }

    public ShareExtraBuilder contentId(long value) {
        return setContentId(value);
    }

    public ShareExtraBuilder setId(long value) {
        return setContentId(value);
    }

    public ShareExtraBuilder setRoomId(long value) {
        return setContentId(value);
    }

    public ShareExtraBuilder setContentType(int value) {
        bundle.putInt("share_content_type", value);
        return this;
    }

    public ShareExtraBuilder contentType(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder setShareType(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder shareType(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder setType(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder businessType(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder setPlatform(int value) {
        return setContentType(value);
    }

    public ShareExtraBuilder setTitle(String value) {
        bundle.putString("share_title", value);
        return this;
    }

    public ShareExtraBuilder title(String value) {
        return setTitle(value);
    }

    public ShareExtraBuilder setDescription(String value) {
        bundle.putString("share_description", value);
        return this;
    }

    public ShareExtraBuilder description(String value) {
        return setDescription(value);
    }

    public ShareExtraBuilder setContent(String value) {
        bundle.putString("share_content", value);
        return this;
    }

    public ShareExtraBuilder content(String value) {
        return setContent(value);
    }

    public ShareExtraBuilder setText(String value) {
        return setContent(value);
    }

    public ShareExtraBuilder setContentText(String value) {
        return setContent(value);
    }

    public ShareExtraBuilder setContentUrl(String value) {
        bundle.putString("share_content_url", value);
        return this;
    }

    public ShareExtraBuilder contentUrl(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder setUrl(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder url(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder setTargetUrl(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder targetUrl(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder setJumpUrl(String value) {
        return setContentUrl(value);
    }

    public ShareExtraBuilder setCoverUrl(String value) {
        bundle.putString("share_cover_url", value);
        return this;
    }

    public ShareExtraBuilder coverUrl(String value) {
        return setCoverUrl(value);
    }

    public ShareExtraBuilder setCover(String value) {
        return setCoverUrl(value);
    }

    public ShareExtraBuilder cover(String value) {
        return setCoverUrl(value);
    }

    public ShareExtraBuilder setImageUrl(String value) {
        return setCoverUrl(value);
    }

    public ShareExtraBuilder setImage(String value) {
        return setCoverUrl(value);
    }

    public ShareExtraBuilder setImagePath(String value) {
        bundle.putString("share_image_path", value);
        return this;
    }

    public ShareExtraBuilder imagePath(String value) {
        return setImagePath(value);
    }

    public ShareExtraBuilder setImages(String[] value) {
        bundle.putStringArray("share_images", value);
        return this;
    }

    public ShareExtraBuilder images(String[] value) {
        return setImages(value);
    }

    public ShareExtraBuilder setImagePaths(String[] value) {
        return setImages(value);
    }

    public ShareExtraBuilder imagePaths(String[] value) {
        return setImages(value);
    }

    public ShareExtraBuilder setImageUrls(String[] value) {
        return setImages(value);
    }

    public ShareExtraBuilder imagesOnline(String value) {
        bundle.putString("share_images_support_online", value);
        return this;
    }

    public ShareExtraBuilder setSketch(String value) {
        bundle.putString("share_sketch", value);
        return this;
    }

    public ShareExtraBuilder sketch(String value) {
        return setSketch(value);
    }

    public ShareExtraBuilder setEditContent(String value) {
        bundle.putString("share_edit_content", value);
        return this;
    }

    public ShareExtraBuilder editContent(String value) {
        return setEditContent(value);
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

    public ShareExtraBuilder from(String value) {
        return setFrom(value);
    }

    public ShareExtraBuilder setSource(String value) {
        return setFrom(value);
    }

    public ShareExtraBuilder source(String value) {
        return setFrom(value);
    }

    public ShareExtraBuilder setScene(String value) {
        return setFrom(value);
    }

    public ShareExtraBuilder playType(String value) {
        return setFrom(value);
    }

    public ShareExtraBuilder setCategory(String value) {
        bundle.putString("share_category", value);
        return this;
    }

    public ShareExtraBuilder setEditable(boolean value) {
        bundle.putBoolean("share_editable", value);
        return this;
    }

    public ShareExtraBuilder editable(boolean value) {
        return setEditable(value);
    }

    public ShareExtraBuilder enabled(boolean value) {
        return setEditable(value);
    }

    public ShareExtraBuilder setFlag(boolean value) {
        bundle.putBoolean("share_flag", value);
        return this;
    }

    public ShareExtraBuilder flag(boolean value) {
        return setFlag(value);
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

    public ShareExtraBuilder setExtra(String value) {
        bundle.putString("share_extra", value);
        return this;
    }

    public ShareExtraBuilder extra(String value) {
        return setExtra(value);
    }

    public ShareExtraBuilder setExtraJson(String value) {
        return setExtra(value);
    }

    public ShareExtraBuilder params(String value) {
        return setExtra(value);
    }

    public ShareExtraBuilder setPayload(String value) {
        return setExtra(value);
    }

    public ShareExtraBuilder setCardJson(String value) {
        return setExtra(value);
    }

    public ShareExtraBuilder setVoteExtras(String value) {
        bundle.putString("share_vote_extras", value);
        return this;
    }

    public ShareExtraBuilder setTopic(String value) {
        bundle.putString("share_topic", value);
        return this;
    }

    public ShareExtraBuilder topic(String value) {
        return setTopic(value);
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
