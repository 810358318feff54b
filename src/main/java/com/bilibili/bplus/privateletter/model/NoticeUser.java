package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

/** The user that a notice comes from. */
public class NoticeUser {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "nickname")
    public String nickname;
    @JSONField(name = "avatar")
    public String avatar;
}
