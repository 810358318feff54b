package com.bilibili.column.base;

/** The column's fixed links and link parts. */
public final class UrlConstants {

    private UrlConstants() {
    }

    public static final class SchemeUrls {
        /** The column home opened on a category: this followed by the category id. */
        public static final String articleCategoryScheme = "bilibili://article/category/";
        public static final String draftScheme = "action://article/column-manager-draft-fragment/";
    }

    public static final class ProtocolPrefixes {
        public static final String httpScheme = "http";
        public static final String httpsPrefix = "https:";
        public static final String javascriptPrefix = "javascript:";
        /** The extra that tells the draft list where it was opened from (1: for a result). */
        public static final String fromParam = "from";
    }

    /** The IM's scan links (a group's invitation), whose "params" hold the target. */
    public static final class ImUrls {
        public static final String httpUrl = "http://im.videosite.example/";
        public static final String httpsUrl = "https://im.videosite.example/";
    }
}
