/*
 * Models the second-version home page and flattens it into view items. Public fields hold top
 * banners, tabs and a list of modules, each carrying an int type and layout that Type.getValue and
 * Layout.getValue map to enums. parse2Module walks the modules in order, asks
 * Module.getViewModules for each one's items, and surrounds them with a section header and an
 * optional trailing shark item. The cache layer reads getCacheId, which returns whatever
 * setCacheId stored, and flags cached copies through setIsCache.
 */
package com.bilibili.music.app.domain.home.v2;

import android.support.annotation.Keep;

import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.base.cache.Cacheable;
import com.bilibili.music.app.domain.home.bean.BannerBean;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

@Keep
public class HomePageV2 extends BaseNetBean implements Cacheable {

    // module types, mapped from the int in Module.type
    public enum Type {
        /**
         * getIndex is the wire int; declaration order differs (BANNER is declared sixth but has
         * index 0), so ordinal() does not match it.
         */
        AD_BANNER(1, "Banner2"),
        SONG(2, "单曲"),
        MENU(3, "歌单"),
        VIDEO(4, "视频"),
        USER(5, "音乐人"),
        BANNER(0, "Banner"),
        SECTION(6, "标题"),
        SWAP(7, "换一换"),
        TAB(8, "固定位");

        private int index;
        private String name;

        Type(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Any int outside 0 to 8 falls back to BANNER, which getViewModules turns into no items,
         * so an unknown module type drops out of the page.
         */
        public static Type getValue(int type) {
            Type modulePageEnum;
            switch(type) {
                case 0:
                    modulePageEnum = BANNER;
                    break;
                case 1:
                    modulePageEnum = AD_BANNER;
                    break;
                case 2:
                    modulePageEnum = SONG;
                    break;
                case 3:
                    modulePageEnum = MENU;
                    break;
                case 4:
                    modulePageEnum = VIDEO;
                    break;
                case 5:
                    modulePageEnum = USER;
                    break;
                case 6:
                    modulePageEnum = SECTION;
                    break;
                case 7:
                    modulePageEnum = SWAP;
                    break;
                case 8:
                    modulePageEnum = TAB;
                    break;
                default:
                    modulePageEnum = BANNER;
                    break;
            }
            return modulePageEnum;
        }
    }

    public enum Layout {
        COLUMN_0(0),
        COLUMN_1(1),
        COLUMN_2(2),
        COLUMN_3(3),
        COLUMN_4(4);

        private int index;

        Layout(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Any int outside 0 to 4 falls back to COLUMN_0.
         */
        public static Layout getValue(int layout) {
            Layout modulePageLayoutEnum;
            switch(layout) {
                case 0:
                    modulePageLayoutEnum = COLUMN_0;
                    break;
                case 1:
                    modulePageLayoutEnum = COLUMN_1;
                    break;
                case 2:
                    modulePageLayoutEnum = COLUMN_2;
                    break;
                case 3:
                    modulePageLayoutEnum = COLUMN_3;
                    break;
                case 4:
                    modulePageLayoutEnum = COLUMN_4;
                    break;
                default:
                    modulePageLayoutEnum = COLUMN_0;
                    break;
            }
            return modulePageLayoutEnum;
        }
    }

    // Data single modules

    @Keep
    public static class Tab {
        public int id;
        public String title;
    }

    @Keep
    public static class Module {
        public int id;
        public int type; // type enum
        public String title;
        public String target;
        public int layout; // layout enum
        public int play;
        /**
         * parse2Module adds a SharkItem after the module's items only when this is exactly 1.
         */
        public int shark;

        /**
         * Only banners is null-checked in getViewModules; a MENU, USER or VIDEO module must carry
         * its list, and a COLUMN_4 SONG module its songs, or iteration throws
         * NullPointerException.
         */
        public List<BannerBean> banners;
        public List<MenuListPage.Menu> menus;
        public List<SongDetail> songs;
        public List<UserInfo> users;
        public List<VideoBean> videos;

        public static Type getType(Module module) {
            return Type.getValue(module.type);
        }

        public static Layout getLayout(Module module) {
            return Layout.getValue(module.layout);
        }

        public static ArrayList<ViewItem> getViewModules(Module module) {
            ArrayList<ViewItem> list = new ArrayList<>();
            // BANNER, SWAP, TAB, SECTION and unknown types yield an empty list; the top banner row
            // and tab row come from parse2Module instead.
            switch (getType(module)) {
                default:
                case BANNER:
                case SWAP:
                case TAB:
                    break;
                case SECTION:
                    break;
                case AD_BANNER:
                    if (module.banners != null && module.banners.size() > 0)
                        list.add(new AdBannerItem(module));
                    break;
                case MENU:
                    // With COLUMN_1 the first three menus become Large items and later ones
                    // Compact, up to six in all; other layouts give up to six Compact items. Eight
                    // menus in COLUMN_1 give three Large, three Compact and two dropped. isAlbum
                    // picks the album or plain item class.
                    for (MenuListPage.Menu menu: module.menus) {
                        if (getLayout(module) == Layout.COLUMN_1 && list.size() < 3)
                            list.add(menu.isAlbum() ? new AlbumMenuItem.LargeAlbumMenuItem(module.id, menu)
                                                    : new MenuItem2.LargeMenuItem(module.id, menu));
                        else if (list.size() < 6)
                            list.add(menu.isAlbum() ? new AlbumMenuItem.CompactAlbumMenuItem(module.id, menu)
                                                    : new MenuItem2.CompactMenuItem(module.id, menu));
                    }
                    break;
                case SONG:
                    // Only a COLUMN_4 layout with songs gives one SongsItem for the whole list;
                    // other layouts give nothing.
                    if (getLayout(module) == Layout.COLUMN_4 && module.songs.size() != 0)
                        list.add(new SongsItem(module.id, module.songs));
                    break;
                case USER:
                    // One item per user, with no cap.
                    for (UserInfo user: module.users) list.add(new UserItem(module.id, user));
                    break;
                case VIDEO:
                    // Same pattern as menus but capped at four: six videos in COLUMN_1 give three
                    // Large and one Compact; other layouts give up to four Compact.
                    for (VideoBean video: module.videos) {
                        if (getLayout(module) == Layout.COLUMN_1 && list.size() < 3)
                            list.add(new VideoItem2.LargeVideoItem(module.id, video));
                        else if (list.size() < 4)
                            list.add(new VideoItem2.CompactVideoItem(module.id, video));
                    }
                    break;
            }
            return list;
        }
    }

    // Data

    public List<BannerBean> banners;
    public List<Tab> tabs;
    public List<Module> modules;

    // Flow

    private boolean isCachable;
    /**
     * Null until setCacheId is called; getCacheId returns it as is.
     */
    private String cacheId;

    @Override
    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String id) {
        cacheId = id;
    }

    public boolean isCache() {
        return isCachable;
    }

    @Override
    public void setIsCache(boolean isCachable) {
        this.isCachable = isCachable;
    }

    // Turn the page data into a flat list of view items
    public static List<ViewItem> parse2Module(HomePageV2 data) {
        // Needs non-null banners and modules: BannersItem copies banners and the loop reads
        // modules.size().
        List<ViewItem> modules = new ArrayList<>();
        // The banner row and tab row always lead the list, with fixed ids -2 and -1.
        modules.add(new BannersItem(-2, data.banners));
        modules.add(new TabItem(-1));
        for (int section = 0; section < data.modules.size(); section++) {
            List<ViewItem> items = Module.getViewModules(data.modules.get(section));
            // ignore modules with no data
            if (items.size() == 0) continue;
            // An ad banner stores its 1-based position on itself and gets no header; every other
            // module gets a SectionItem ahead of its items. Skipped modules still use up a number,
            // so for modules [SONG in COLUMN_0, MENU] the MENU header gets index 2.
            if (items.get(0) instanceof AdBannerItem)
                ((AdBannerItem) items.get(0)).index = section + 1;
            else
                modules.add(new SectionItem(data.modules.get(section), section + 1));
            modules.addAll(items);
            // modules with shark == 1 get a trailing shark item
            if (data.modules.get(section).shark == 1)
                modules.add(new SharkItem(data.modules.get(section)));
        }
        return modules;
    }
}
