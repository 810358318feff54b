/*
 * Holds the shared content's fields in a Bundle under fixed string keys, so the whole set can be
 * passed on via getBundle. The getters read those keys, and the nested builder writes them and
 * hands its Bundle to the constructor.
 */
package com.bilibili.app.comm.comment2.attachment;

import android.os.Bundle;

public final class ShareContent {
    private Bundle bundle = new Bundle();

    /**
     * The given Bundle is kept, not copied, so later changes to it show through the getters.
     */
    public ShareContent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * A missing key reads as 0 from the long getters and as null from the string getters, as
     * Bundle returns.
     */
    public long getContentId() {
        return bundle.getLong("content_id");
    }

    public String getTitle() {
        return bundle.getString("title");
    }

    public String getDescription() {
        return bundle.getString("description");
    }

    public String getContentUrl() {
        return bundle.getString("content_url");
    }

    public String getCoverUrl() {
        return bundle.getString("cover_url");
    }

    public long getAuthorId() {
        return bundle.getLong("author_id");
    }

    public String getAuthorName() {
        return bundle.getString("author_name");
    }


    /**
     * The builder has no setter for sketch. It is present only when the Bundle passed to the
     * constructor already holds it.
     */
    public String getSketch() {
        return bundle.getString("sketch");
    }

    public static final class ShareContentBuilder {
        private Bundle bundle = new Bundle();

        public ShareContentBuilder setContentId(long contentId) {
            bundle.putLong("content_id", contentId);
            return this;
        }

        public ShareContentBuilder setTitle(String title) {
            bundle.putString("title", title);
            return this;
        }

        public ShareContentBuilder setDescription(String description) {
            bundle.putString("description", description);
            return this;
        }

        public ShareContentBuilder setContentUrl(String contentUrl) {
            bundle.putString("content_url", contentUrl);
            return this;
        }

        public ShareContentBuilder setCoverUrl(String coverUrl) {
            bundle.putString("cover_url", coverUrl);
            return this;
        }

        public ShareContentBuilder setAuthorId(long authorId) {
            bundle.putLong("author_id", authorId);
            return this;
        }

        public ShareContentBuilder setAuthorName(String authorName) {
            bundle.putString("author_name", authorName);
            return this;
        }

        /**
         * Each build wraps the same Bundle, so setters called after build also change content that
         * was already built.
         */
        public ShareContent build() {
            return new ShareContent(bundle);
        }
    }
}
