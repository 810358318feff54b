package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Whether the account has a fan group of its own and whether it has joined any (1 yes, 0 no).
 */
public class UserStatus {
    @JSONField(name = "is_has_fans_group") public int mIsHasFansGroup;
    @JSONField(name = "is_has_join_group") public int mIsHasJoinGroup;
}
