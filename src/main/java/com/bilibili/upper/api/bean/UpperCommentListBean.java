/*
 * Holds one page of comments, with a status code and message, read from the keys code, message,
 * pager and data.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class UpperCommentListBean {

    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    /**
     * This Page is the nested class below, which shadows the package's own Page, so pager binds
     * current, size and total rather than count, pn and ps.
     */
    @JSONField(name = "pager")
    public Page page;
    @JSONField(name = "data")
    public List<UpperComment> mCommentList;

    @Keep
    static class Page {
        @JSONField(name = "current")
        public long current;
        @JSONField(name = "size")
        public long size;
        @JSONField(name = "total")
        public long total;
    }

}
