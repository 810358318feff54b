/*
 * Carries only the id of a new group, read from group_id.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class NewGroupInfo {
    /**
     * {
     "group_id":415
     }
     */
    @JSONField(name = "group_id")
    public long mGroupId;
}
