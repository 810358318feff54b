package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.User;

import java.util.List;

/** A group's member details were refreshed: their user rows or their member info rows. */
public class GroupUsersEvent {
    public List<User> users;
    public List<GroupMemberInfo> members;
}
