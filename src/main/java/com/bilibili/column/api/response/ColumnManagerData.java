package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The reply of the account's published articles. */
@Keep
public class ColumnManagerData {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public ArticleBean articleBean;

    @Keep
    public static class ArticleBean {
        @JSONField(name = "articles")
        public List<ArticlesList> articleList;
    }

    /** A published article: its page, its preview, its edit link and the reason of its review state. */
    @Keep
    public static class ArticlesList extends ColumnBaseItemData {
        @JSONField(name = "view_url")
        public String viewUrl;
        @JSONField(name = "preview_url")
        public String previewUrl;
        @JSONField(name = "edit_url")
        public String editUrl;
        @JSONField(name = "reason")
        public String reason;
    }
}
