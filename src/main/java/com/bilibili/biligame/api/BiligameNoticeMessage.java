/*
 * Holds one home-page notice read from JSON and identifies notices by messageNo. Hash-based
 * collections therefore treat notices with the same messageNo as one.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页公告信息
 */
@Keep
public class BiligameNoticeMessage {
    /**
     * 主键Id
     */
    @JSONField(name = "message_no")
    public String messageNo;
    /**
     * 标题
     */
    @JSONField(name = "title")
    public String title;
    /**
     * 内容
     */
    @JSONField(name = "content")
    public String content;
    /**
     * 发布时间
     */
    @JSONField(name = "publish_time")
    public String publishTime;

    @Override
    public int hashCode() {
        // With a null messageNo the identity hash is used, which agrees with equals: such a notice
        // equals only itself.
        return messageNo != null ? messageNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BiligameNoticeMessage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        BiligameNoticeMessage notice = (BiligameNoticeMessage) obj;
        // Compares messageNo alone; title, content and publishTime take no part.
        return messageNo != null && messageNo.equals(notice.messageNo);
    }
}
