/*
 * Contract between a user-detail presenter and its view. The presenter changes or loads follow,
 * blacklist and special-follow state for one uid. The view receives those flags, the loaded user,
 * and a relation-change signal. Both interfaces are package-private.
 */
package com.bilibili.bplus.im.detail;

import app.player.LifecycleCallback;
import app.player.ResultListener;

import com.bilibili.bplus.im.entity.User;

public class UserDetailContract {
    interface Presenter extends LifecycleCallback {
        void unfriend(long uid);

        void loadAttention(long uid);

        void addToBlacklist(long uid);

        void removeFromBlacklist(long uid);

        void loadUserInfo(long uid);

        void setMessageFavorite(long uid);

        void unsetMessageFavorite(long uid);
    }

    interface View2 extends ResultListener {
        void showUser(User user);

        void setFollowed(boolean followed);

        void setSpecialAttention(boolean sp);

        void setBlacklisted(boolean blacklistedFlag);

        String getUserId();

        void onRelationChanged();
    }
}
