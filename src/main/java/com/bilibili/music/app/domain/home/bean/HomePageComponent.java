/*
 * Describes one home-page component that can nest further components in componentList, alongside
 * its songs, menus and banners.
 */
package com.bilibili.music.app.domain.home.bean;

import android.support.annotation.Keep;

import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.Collections;
import java.util.List;

@Keep
public class HomePageComponent extends BaseNetBean {
    /**
     * Default componentId, so a component whose id was never set reads as -100.
     */
    public static final int INVALID_COMPONENT_ID = -100;
    /**
     * Shared default used by HomePage.banner; its lists are Collections.emptyList, so adding to
     * them throws UnsupportedOperationException.
     */
    public static final HomePageComponent EMPTY = new HomePageComponent();
    public int componentId = INVALID_COMPONENT_ID;
    public String iconUrl = "";
    public String componentCode = "";
    public String componentTitle = "";
    public int type = 0;
    public String schema = "";
    public boolean hasLeaf = false;

    public List<HomePageComponent> componentList = Collections.emptyList();
    public List<SongDetail> songsList = Collections.emptyList();
    public List<MenuListPage.Menu> menusList = Collections.emptyList();
    public List<BannerBean> bannerList = Collections.emptyList();
}
