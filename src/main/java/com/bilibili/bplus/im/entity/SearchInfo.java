package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The IM search's result: the groups and the users that match the keyword.
 */
public class SearchInfo {
    @JSONField(name = "groups") public List<ChatGroup> mChatGroups;
    @JSONField(name = "users") public List<User> mUserList;
}
