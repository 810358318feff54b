package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The reply of the account's draft list. */
@Keep
public class ColumnDraftData {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public ArticleBean articleBean;

    public boolean isSuccess() {
        return code == 0;
    }

    @Keep
    public static class ArticleBean {
        @JSONField(name = "drafts")
        public List<Drafts> drafts;
    }

    /** A draft: where it is edited, and why it was sent back if it was. */
    @Keep
    public static class Drafts extends ColumnBaseItemData {
        @JSONField(name = "edit_url")
        public String editUrl;
        @JSONField(name = "reason")
        public String reason;
    }
}
