/*
 * Implements MineSource by passing each call unchanged to a UserRepository2. It also adds a paged
 * query for followed uploaders that the interface does not declare.
 */
package com.bilibili.music.app.domain.mine;

import app.player.UserRepository2;

import com.bilibili.music.app.domain.BasePageBean;
import com.bilibili.music.app.domain.menus.MenuListPage;

import rx.Observable;

/**
 * 我的仓库实现
 */
public class MineSourceImpl implements MineSource {

    private UserRepository2 api;

    /**
     * Each MineSourceImpl builds its own repository; no instance is shared between them.
     */
    public MineSourceImpl() {
        api = new UserRepository2();
    }

    @Override
    public Observable<UserInfo> getUserInfo() {
        return api.getUserInfo();
    }

    @Override
    public Observable<Integer> getUnreadCount() {
        return api.getUnreadCount();
    }

    @Override
    public Observable<MenuListPage> getMenuList(int type, int pageNumber, int pageSize) {
        return api.getMenuList(type, pageNumber, pageSize);
    }

    /**
     * Callers can reach this only through the concrete type, because MineSource lacks it. page and
     * pageSize pass straight through.
     */
    public Observable<BasePageBean<UploaderInfo>> getUploaders(int page, int pageSize) {
        return api.getFollowedUploaders(page, pageSize);
    }
}
