/*
 * Pairs the VIP center presenter with its view: the presenter loads privileges and user info, and
 * the view receives the privilege list, the error or empty state, and the user info.
 */
package com.bilibili.music.app.ui.business;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.business.MVPPrivilege;
import com.bilibili.music.app.domain.mine.UserInfo;

import java.util.List;

public class VipCenterContract {
    public interface Presenter extends LifecyclePresenter {
        void loadPrivileges();

        void loadUserInfo();
    }

    public interface VipCenterView extends Callback<Presenter> {
        void showPrivileges(List<MVPPrivilege> list);

        void showError();

        void showEmpty();

        void setUserInfo(UserInfo userInfo);
    }

}
