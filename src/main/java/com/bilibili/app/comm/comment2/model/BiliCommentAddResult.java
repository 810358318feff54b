package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.app.comm.emoticon.model.Emote;

import java.util.Map;

/** The answer to a posted comment: its id, or the captcha page to pass first. */
@Keep
public class BiliCommentAddResult {
    @JSONField(name = "rpid")
    public long rpid;

    @JSONField(name = "dialog")
    public long dialog;

    @JSONField(name = "need_captcha")
    public boolean need_captcha;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "emote")
    public Map<String, Emote> emote;
}
