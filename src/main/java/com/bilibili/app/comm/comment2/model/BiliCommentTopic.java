/*
 * Holds a comment's topic strings and joins them into one comma-separated string.
 */
package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliCommentTopic {

    @JSONField(name = "topics")
    public List<String> topics;

    public boolean isEmpty(){
        return topics == null || topics.isEmpty();
    }

    public String getTopicsDesc() {
        String topicsDesc = null;
        // A null or empty list yields null rather than an empty string.
        if (isEmpty()) {
            return topicsDesc;
        }
        StringBuilder sb = new StringBuilder();
        for (String topic : topics) {
            sb.append(topic);
            sb.append(",");
        }
        // Drops the trailing comma, so ["a", "b"] builds "a,b," and returns "a,b".
        sb.delete(sb.length() - 1, sb.length());
        topicsDesc = sb.toString();
        return topicsDesc;
    }
}
