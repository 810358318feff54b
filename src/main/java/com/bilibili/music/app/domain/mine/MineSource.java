/*
 * Declares the current user's queries as RxJava Observables: the profile, the unread count and
 * paged menu lists.
 */
package com.bilibili.music.app.domain.mine;

import com.bilibili.music.app.domain.menus.MenuListPage;

import rx.Observable;

/**
 * 我的数据源
 */
public interface MineSource {

    Observable<UserInfo> getUserInfo();

    Observable<Integer> getUnreadCount();

    Observable<MenuListPage> getMenuList(int type, int pageNumber, int pageSize);

}
