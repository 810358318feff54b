/*
 * Wraps one user as a USER view item; getViewModules makes one for each user in a module.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.mine.UserInfo;

public class UserItem extends ViewItem {
    public UserInfo user;

    public UserItem(int moduleId, UserInfo user) {
        super(moduleId, HomePageV2.Type.USER);
        this.user = user;
    }
}
