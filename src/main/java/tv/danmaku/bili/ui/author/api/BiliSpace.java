package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An uploader's space (/x/v2/space): the member's card, which tabs the space has, and each
 * section's first items.
 */
@Keep
public class BiliSpace {
    @JSONField(name = "card")
    public BiliMemberCard card;
    @JSONField(name = "tab")
    public Tab tab;
    @JSONField(name = "shop")
    public Mall mall;
    @JSONField(name = "live")
    public BiliUserLiveEntry live;
    @JSONField(name = "archive")
    public BiliSpaceArchiveVideo archive;
    @JSONField(name = "coin_archive")
    public BiliSpaceArchiveVideo coinArchive;
    @JSONField(name = "like_archive")
    public BiliSpaceArchiveVideo likeArchive;
    @JSONField(name = "favourite")
    public BiliSpaceFavoriteBox favourite;
    @JSONField(name = "season")
    public BiliSpaceSeason season;
    @JSONField(name = "game")
    public BiliSpaceUserGame game;
    @JSONField(name = "article")
    public BiliSpaceArticleList article;
    @JSONField(name = "audios")
    public BiliSpaceAudioList audios;
    @JSONField(name = "clip")
    public BiliSpaceClipList clip;
    @JSONField(name = "album")
    public BiliSpaceAlbumList album;
    @JSONField(name = "tag")
    public BiliSpaceTag tag;
    @JSONField(name = "ugc_season")
    public BiliSpaceUgcSeasonList ugcSeason;

    /** The contribute tab's kinds that the space has. */
    @Keep
    public static class Tab {
        @JSONField(name = "archive")
        public boolean hasArchive;
        @JSONField(name = "season")
        public boolean hasSeason;
        @JSONField(name = "article")
        public boolean hasArticle;
        @JSONField(name = "audios")
        public boolean hasAudio;
        @JSONField(name = "clip")
        public boolean hasClips;
        @JSONField(name = "album")
        public boolean hasAlbum;
    }

    /** The uploader's shop: its name, icon and link. */
    @Keep
    public static class Mall {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "uri")
        public String uri;
    }
}
