/*
 * A typed notice whose content names a group and one member by uid, name and avatar. It is built
 * either from a parsed Content or from a Notification. parseContentString maps a JSON string onto
 * Content with fastjson, binding each field by its annotated key.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class GroupMumberNotice extends BaseNotice<GroupMumberNotice.Content> {

    public GroupMumberNotice(Content content) {
        super(content);
    }

    public GroupMumberNotice(Notification notification) {
        super(notification);
    }

    @Override
    protected Content parseContentString(String contentString) {
        // With fastjson, keys that are missing leave their fields at 0 or null.
        return JSON.parseObject(contentString, Content.class);
    }

    public static class Content {
        @JSONField(name = "group_id") public long mGroupId;
        @JSONField(name = "group_name") public String mGroupName;
        @JSONField(name = "group_face") public String mGroupFace;
        @JSONField(name = "member_uid") public long mMemberUid;
        @JSONField(name = "member_name") public String mMemberName;
        @JSONField(name = "member_face") public String mMemberFace;
    }

}
