package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.entity.GroupMemberInfo;

import java.util.List;

/** Group member info rows (fan medal and guard levels) were loaded. */
public class GroupMembersEvent {
    public List<GroupMemberInfo> members;
}
