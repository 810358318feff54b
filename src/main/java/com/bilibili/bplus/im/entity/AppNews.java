package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The app's news that the message center shows above the conversations, until it is closed (its
 * id is then kept).
 */
public class AppNews {
    @JSONField(name = "id") public String id;
    @JSONField(name = "content") public String content;

    public String getId() {
        return id;
    }
}
