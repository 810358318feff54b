/*
 * An application to join a group. It holds the application id, a step code (EVENT_MEDAL,
 * EVENT_SEND_CHECK or EVENT_SUCC) and the group details for the prompt.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class JoinApply {
    public static final int EVENT_MEDAL = 1;
    public static final int EVENT_SEND_CHECK = 2;
    public static final int EVENT_SUCC = 3;
    @JSONField(name = "apply_id")
    public int mApplyId;
    @JSONField(name = "event")
    public int mEvent;

    @JSONField(name = "group")
    public ChatGroup chatGroup;//弹窗展示信息
}
