/*
 * Holds one page of search results parsed by fastjson. result contains items of type T, one of the
 * nested MusicItem, MenuItem or UserItem models, alongside paging numbers and a recommended menu
 * list. MusicItem can also be copied into a SongDetail.
 */
package com.bilibili.music.app.domain.search;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.PgcInfo;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.Collections;
import java.util.List;

@Keep
public class SearchResult<T> extends BaseNetBean {

    /**
     * Names the three kinds of search. This class does not read these constants.
     */
    public static final int SEARCH_TYPE_MUSIC = 0;
    public static final int SEARCH_TYPE_MENU = 1;
    public static final int SEARCH_TYPE_USER = 2;

    /**
     * Read from the easy key, and left null when absent, unlike result.
     */
    @JSONField(name = "easy")
    public List<MenuListPage.Menu> recommendMenu;

    @JSONField(name = "pagesize")
    public int pageSize;

    /**
     * Defaults to an immutable empty list, so a missing key still lets callers iterate but not
     * add.
     */
    public List<T> result = Collections.emptyList();

    /**
     * totalPage comes from num_pages, while page holds the current page number.
     */
    @JSONField(name = "num_pages")
    public int totalPage;

    public int page;

    /**
     * Describes one menu hit. Its counts are longs read from snake_case keys, and cover starts
     * empty rather than null.
     */
    @Keep
    public static class MenuItem extends BaseNetBean {

        public long id;
        public String title;
        public String cover = "";

        @JSONField(name = "menu_type")
        public int menuType;

        @JSONField(name = "menu_attr")
        public int menuAttr;

        @JSONField(name = "play_count")
        public long playCount;

        @JSONField(name = "favor_count")
        public long favorCount;

        @JSONField(name = "music_count")
        public long musicCount;

    }

    @Keep
    public static class UserItem extends BaseNetBean {

        public String cover = "";
        public long id;

        @JSONField(name = "cert_desc")
        public String certDesc = "";//认证文案

        @JSONField(name = "cert_type")
        public int certType = -1;//认证类型


        //0.未关注 1.已关注
        @JSONField(name = "is_follow")
        public int isFollow = 0;

        @JSONField(name = "uname")
        public String name;

        @JSONField(name = "play_count")
        public long playCount;

        @JSONField(name = "fans_count")
        public long fansCount;

        /**
         * Any value other than 1 counts as not followed, not just 0.
         */
        public boolean hasFollowed() {
            return isFollow == 1;
        }

        /**
         * followUser and unfollowUser change only this local flag and send no request.
         */
        public void followUser() {
            isFollow = 1;
        }

        public void unfollowUser() {
            isFollow = 0;
        }
    }

    @Keep
    public static class MusicItem extends BaseNetBean {

        public String title = "";
        public String cover = "";
        public long id;
        public long mid;

        //音乐类型
        public String type = "music";

        @JSONField(name = "play_count")
        public long playCount;

        @JSONField(name = "pubdate")
        public long publishDate;

        @JSONField(name = "review_count")
        public long commentCount;

        public String writer = "";
        public String author = "";

        @JSONField(name = "up_name")
        public String upName = "";

        @JSONField(name = "song_attr")
        public int songAttr = 0;

        public List<AudioQuality> qualities = Collections.emptyList();

        @JSONField(name = "pgc_info")
        public PgcInfo pgcInfo = null;

        @JSONField(name = "limit")
        public int limitation = 0;
        @JSONField(name = "limitdesc")
        public String limitDesc = "";


        /**
         * Copies the fields SongDetail needs: mid becomes upId, upName becomes uploaderName, cover
         * becomes coverUrl, and the counts become commentNum and playNum. The qualities list and
         * pgcInfo are shared by reference, not copied. writer, type and publishDate are not
         * carried over.
         */
        public SongDetail toSongDetial() {
            SongDetail songDetail = new SongDetail();
            songDetail.id = this.id;
            songDetail.songAttr = this.songAttr;
            songDetail.pgcInfo = this.pgcInfo;
            songDetail.qualities = this.qualities;
            songDetail.author = this.author;
            songDetail.commentNum = this.commentCount;
            songDetail.playNum = this.playCount;
            songDetail.uploaderName = this.upName;
            songDetail.upId = this.mid;
            songDetail.coverUrl = this.cover;
            songDetail.title = this.title;
            songDetail.limitation = this.limitation;
            songDetail.limitDesc = this.limitDesc;
            return songDetail;
        }
    }
}
