/*
 * Carries the first-version home page as one cacheable network bean, which the cache layer names
 * through getCacheId and flags through setIsCache. Every field starts as an empty list or a shared
 * EMPTY menu or component rather than null.
 */
package com.bilibili.music.app.domain.home.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.base.cache.Cacheable;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.Collections;
import java.util.List;

@Keep
public class HomePage extends BaseNetBean implements Cacheable {
    /**
     * Set through setIsCache to mark an instance that came from the cache; a freshly built object
     * reads false.
     */
    private boolean isCache = false;

    @Override
    public String getCacheId() {
        // Always the constant "0", so all HomePage instances share one cache id.
        return CACHE_KEY;
    }

    public boolean isCache() {
        return isCache;
    }

    @Override
    public void setIsCache(boolean isCache) { this.isCache = isCache; }

    public static final String CACHE_KEY = "0";

    public HomePageComponent banner = HomePageComponent.EMPTY;
    /**
     * JSONField binds these fields to JSON keys that differ from the field names, such as common
     * for recommMenus and missEvan for missevanMenus.
     */
    @JSONField(name = "common")
    public List<MenuListPage.Menu> recommMenus = Collections.emptyList();
    @JSONField(name = "pmenu")
    public List<MenuListPage.Menu> pgcMenus = Collections.emptyList();
    public List<MenuListPage.Menu> categories = Collections.emptyList();
    public MenuListPage.Menu hitMenus = MenuListPage.Menu.EMPTY;
    public MenuListPage.Menu originMenus = MenuListPage.Menu.EMPTY;
    public List<SongDetail> hitSongs = Collections.emptyList();
    @JSONField(name = "missEvan")
    public List<MenuListPage.Menu> missevanMenus = Collections.emptyList();
    @JSONField(name = "videos")
    public List<VideoBean> recommVideos = Collections.emptyList();
    public List<RecommendSongCategories> songRecommend = Collections.emptyList();
    @JSONField(name = "upper")
    public List<UserInfo> recommendUpper = Collections.emptyList();
}
