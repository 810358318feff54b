/*
 * Declares two reactive queries: hot-ranking menus and hot search words.
 */
package com.bilibili.music.app.domain.search;

import com.bilibili.music.app.domain.menus.MenuListPage;

import java.util.List;

import rx.Observable;

public interface SearchSource {

    Observable<List<MenuListPage.Menu>> getHotRanking();

    Observable<List<String>> getHotSearchWords();

}
