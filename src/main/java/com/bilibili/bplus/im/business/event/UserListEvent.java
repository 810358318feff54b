package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.entity.User;

import java.util.Collections;
import java.util.List;

/** Users whose info was loaded or refreshed: the lists and conversations showing them update. */
public class UserListEvent {
    public final List<User> users;

    public UserListEvent(User user) {
        this.users = Collections.singletonList(user);
    }

    public UserListEvent(List<User> users) {
        this.users = users;
    }
}
