/*
 * Mutable share payload whose fields fastjson maps to snake_case JSON keys through @JSONField.
 * Each setter returns this for chaining.
 */
package com.bilibili.column.helper;

import com.alibaba.fastjson.annotation.JSONField;

public final class ShareContent {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "image_url")
    public String imageUrl;

    /**
     * Long ids stay 0 when never set.
     */
    @JSONField(name = "content_id")
    public long contentId;

    @JSONField(name = "author_id")
    public long authorId;

    @JSONField(name = "author_name")
    public String authorName;

    public ShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareContent setText(String text) {
        this.text = text;
        return this;
    }

    public ShareContent setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareContent setContentId(long contentId) {
        this.contentId = contentId;
        return this;
    }

    public ShareContent setAuthorId(long authorId) {
        this.authorId = authorId;
        return this;
    }

    public ShareContent setAuthorName(String authorName) {
        this.authorName = authorName;
        return this;
    }

    /**
     * Returns the same instance with no copy or check, so fields can still change after build.
     */
    public ShareContent build() {
        return this;
    }
}
