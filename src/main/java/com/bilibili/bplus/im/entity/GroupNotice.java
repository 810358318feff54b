/*
 * A typed notice whose content gives only a group's id, name and avatar. parseContentString maps a
 * JSON content string onto Content with fastjson.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class GroupNotice extends BaseNotice<GroupNotice.Content> {

    public GroupNotice(Content content) {
        super(content);
    }

    public GroupNotice(Notification notification) {
        super(notification);
    }

    @Override
    protected Content parseContentString(String contentString) {
        return JSON.parseObject(contentString, Content.class);
    }

    @Keep
    public static class Content {
        @JSONField(name = "group_id") public long mGroupId;
        @JSONField(name = "group_name") public String mGroupName;
        @JSONField(name = "group_face") public String mGroupFace;
    }

}
