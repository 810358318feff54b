/*
 * Prepares the share sheet for a song, a song list (menu) or a lyric card, and builds the share
 * payload for each channel once the user picks one. Each public share call records a mode (1 menu,
 * 2 song, 3 lyric) and the item in fields. It then checks the item is usable and either toasts a
 * retry message or opens the sheet with shareListener as its callback. When the sheet asks for
 * content, shareListener dispatches on that mode to one of three bundle builders; on success it
 * reports statistics and notifies the ShareResultListener. The builders read the fields when the
 * callback fires, so the most recent share call decides what any later callback builds.
 */
package com.bilibili.music.app.base.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import player.R;
import app.player.ShareMenuBuilder;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.ToastUtils;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicShareHelper {
    private FragmentActivity activity;
    private Song song;
    private MenuListPage.Menu menu;
    private LyricShareInfo lyricInfo;
    /**
     * Own copy of the list passed to shareMenu; only its size is used, as the song count in menu
     * share text.
     */
    private List<SongDetail> songDetails = new ArrayList<>();
    /**
     * Kept by reference and joined into one label by getCategoryText for the dynamic-feed
     * description.
     */
    private List<MenuCategory.MenuSubCategory> categories;
    // 1: menu, 2: song, 3: lyric
    private int shareMode;
    /**
     * May be null; onSuccess checks it before calling.
     */
    private ShareResultListener listener;
    /**
     * Resolved once at construction through the global router and passed to every sheet this
     * helper shows; the router result is cast to String, so a result of another type would throw
     * ClassCastException here.
     */
    private String primaryTitle;
    /**
     * Set in getShareContent to the channel key last asked for, and reported by onSuccess. It
     * starts empty rather than null so getChannelName can switch on it.
     */
    private String shareChannel = "";

    public MusicShareHelper(FragmentActivity activity, ShareResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        primaryTitle = (String) Router.getGlobal()
                .withExtra("scene", "music")
                .open("action://main/supermenu/primary-title/");
    }

    /**
     * Shows the full platform sheet, since getShareItems(true, true) gives the list without IM
     * targets, when the song has a title. Otherwise only a toast appears, though shareMode and
     * song are already overwritten.
     */
    public void shareSong(Song song, SongDetail.SongCate songCate) {
        shareMode = 2;
        this.song = song;

        if (this.song != null && this.song.mTitle != null) {
            showShareSheet(true, true);
        } else {
            ToastUtils.showShort(activity, R.string.music_share_later);
        }
    }

    /**
     * Same checks as shareSong, but includePlatformShare false makes getShareItems fall back to
     * the supermenu library's default channels.
     */
    public void shareSongPlain(Song song, SongDetail.SongCate songCate) {
        shareMode = 2;
        this.song = song;
        if (this.song != null && this.song.mTitle != null) {
            showShareSheet(false, true);
        } else {
            ToastUtils.showShort(activity, R.string.music_share_later);
        }
    }

    /**
     * Sets song to null so a dynamic-feed share built from this state takes the menu path.
     * songDetails is copied element by element, so a null list makes addAll throw
     * NullPointerException.
     */
    public void shareMenu(MenuListPage.Menu menu,
                          List<SongDetail> songDetails,
                          List<MenuCategory.MenuSubCategory> categories) {
        shareMode = 1;
        this.menu = menu;
        this.song = null;
        this.songDetails.clear();
        this.songDetails.addAll(songDetails);
        this.categories = categories;

        if (this.menu != null && this.menu.getTitle() != null) {
            showShareSheet(true, true);
        } else {
            ToastUtils.showShort(activity, R.string.music_share_later);
        }
    }

    /**
     * A lyric card needs a non-empty image URL because the lyric payloads are built around that
     * image; the sheet uses the list that leaves out both copy and IM.
     */
    public void shareLyric(LyricShareInfo info) {
        shareMode = 3;
        this.lyricInfo = info;
        if (this.lyricInfo != null && !TextUtils.isEmpty(info.imageUrl)) {
            showShareSheet(true, false);
        } else {
            ToastUtils.showShort(activity, R.string.music_share_later);
        }
    }

    /**
     * The inner supermenu builder turns the chosen channel keys into menu groups, which the
     * player's ShareMenuBuilder shows under the resolved primary title in the audioplay scene.
     */
    private void showShareSheet(boolean includePlatformShare, boolean hasImLink) {
        ShareMenuBuilder.create(activity)
                .setPrimaryTitle(primaryTitle)
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity).addItems(getShareItems(includePlatformShare, hasImLink)).getGroups())
                .setShareCallback(shareListener)
                .setScene("audioplay")
                .show();
    }

    /**
     * Trace: (true, true) gives getPlatformsWithoutIm, (true, false) gives
     * getPlatformsWithoutCopyAndIm, and (false, either) gives the default channels, which is how
     * shareSongPlain ends up with the default list.
     */
    private String[] getShareItems(boolean includePlatformShare, boolean hasImLink) {
        return includePlatformShare
                ? hasImLink
                ? ShareMenuPlatforms.INSTANCE.getPlatformsWithoutIm()
                : ShareMenuPlatforms.INSTANCE.getPlatformsWithoutCopyAndIm()
                : com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels();
    }

    /**
     * Puts the helper in song mode without opening any sheet, so a sheet shown elsewhere with
     * shareListener as its callback builds song content; an untitled song only triggers the toast.
     */
    public void validateSong(Song song, SongDetail.SongCate songCate) {
        shareMode = 2;
        this.song = song;

        if (this.song == null || this.song.mTitle == null) {
            ToastUtils.showShort(activity, R.string.music_share_later);
        }
    }

    /**
     * Most channels get a web-link bundle from the builder at the end, while biliDynamic returns
     * early with an extra bundle. The content text is picked per channel, and a channel not
     * matched keeps the menu title as content.
     */
    private Bundle buildMenuShareBundle(String channelName) {
        File cover = null;
        String title = String.format(Locale.US, "%s", menu.getTitle());
        String content = menu.getTitle();
        String coverUrl = menu.getCoverUrl();
        String targetUrl = getMenuUrl();
        ShareContentBuilder contentBuilder;
        try {
            // A failed cover lookup is reported and leaves cover null, so the bundle later gets a
            // null image path instead of failing.
            cover = ImageLoader.getInstance().getFileForUrl(ImageUrlUtils.toMiddleImageUrl(activity, coverUrl));
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        if (TextUtils.equals(channelName, "WEIXIN")
                || TextUtils.equals(channelName, "QQ")) {
            // The order of the type checks matters: an album wins over the top-title match, which
            // wins over UGC, with the last label as the fallback.
            String type = menu.isAlbum() ? "专辑"
                    : menu.getToptitle().equals("排行榜") ? "榜单"
                    : menu.isUgcMenu() ? "合辑"
                    : "歌单";
            // The song count comes from songDetails; for example, 12 songs puts the string 12 into
            // the template.
            content = String.format(Locale.US, activity.getString(R.string.music_share_menu_content_1),
                    type, songDetails.size() + "");
        } else if (TextUtils.equals(channelName, "SINA")) {
            String type = menu.isUgcMenu() ? "合辑" : "歌单";
            content = String.format(Locale.US, activity.getString(R.string.music_share_menu_sina_title), type, menu.getTitle());
        } else if (TextUtils.equals(channelName, "COPY")) {
            content = getMenuUrl();
        } else if (TextUtils.equals(channelName, "GENERIC")) {
            content = buildDefaultShareText();
        }
        if (TextUtils.equals("biliDynamic", channelName)) {
            if (song != null) {
                return new ShareExtraBuilder()
                        .setCoverUrl(coverUrl)
                        .setAuthorId(song.mMId)
                        .setAuthorName(song.author)
                        .setTitle(song.mTitle)
                        .setContentId(song.mSId)
                        .setContentType(8)
                        .setContentText(song.mIntro)
                        .build();
            } else if (menu != null) {
                String desc;
                int size = songDetails.size();
                // With no categories the one-argument description is used; otherwise the count and
                // the joined label, e.g. count 12 with categories A and B gives 12 and A · B.
                if (TextUtils.isEmpty(getCategoryText())) {
                    desc = activity.getString(R.string.music_share_menu_desc_1, String.valueOf(size));
                } else {
                    desc = activity.getString(R.string.music_share_menu_desc_2,
                            String.valueOf(size), getCategoryText());
                }
                // Menu types not listed below leave the JSON empty. Types 1, 2, 4 and 8 share one
                // biz type and source tag, while 5 and 6 each get their own.
                String json = "";
                switch (menu.getType()) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                        json = new JsonShareBuilder()
                                .setTitle(title)
                                .setBizType("131")
                                .setCoverUrl(coverUrl)
                                .setDesc(desc)
                                .setTargetUrl(getMenuUrl() + "?from=twittermenu")
                                .build();
                        break;
                    case 5:
                        json = new JsonShareBuilder()
                                .setTitle(title)
                                .setBizType("132")
                                .setCoverUrl(coverUrl)
                                .setDesc(desc)
                                .setTargetUrl(getMenuUrl() + "?from=twitteralbum")
                                .build();
                        break;
                    case 6:
                        json = new JsonShareBuilder()
                                .setTitle(title)
                                .setBizType("133")
                                .setCoverUrl(coverUrl)
                                .setDesc(desc)
                                .setTargetUrl(getMenuUrl() + "?from=twitterugcmenu")
                                .build();
                        break;
                }
                // contentId is the menu id, and the JSON built above is attached as extra data.
                return new ShareExtraBuilder()
                        .setCoverUrl(coverUrl)
                        .setTitle(title)
                        .setContentId(menu.getMenuId())
                        .setContentType(12)
                        .setExtraJson(json)
                        .setCategory("music_list")
                        .build();
            }
        }

        contentBuilder = new ShareContentBuilder()
                .setTitle(title)
                .setContent(content)
                .setTargetUrl(targetUrl)
                .setContentType("type_web");
        // SINA shares carry no image: the image URL and local path are set only for other
        // channels.
        if (!TextUtils.equals(channelName, "SINA")) {
            contentBuilder.setImageUrl(coverUrl);
            contentBuilder.setImagePath(cover != null && cover.exists() ? cover.getAbsolutePath() : null);
        }
        return contentBuilder.build();
    }

    /**
     * Works like buildMenuShareBundle but for the current song. The content text and content type
     * depend on the channel, with QQ and the two WEIXIN keys getting an audio bundle.
     */
    private Bundle buildSongShareBundle(String channelName) {
        File cover = null;
        String title = String.format(Locale.US, "%s", song.mTitle);
        String content = song.mUpName;
        String coverUrl = song.mCoverUrl;
        String targetUrl = getSongUrl();
        ShareContentBuilder contentBuilder;
        try {
            cover = ImageLoader.getInstance().getFileForUrl(ImageUrlUtils.toXLargeImageUrl(activity, coverUrl));
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        // singer depends on the song's attributes: PGC songs use pgcInfo.singers, or an empty
        // string when pgcInfo is null; songs from video use a fixed label; others keep the
        // uploader name.
        String singer = song.mUpName;
        String pgcTitle = song.author;
        if (AlbumFlagChecker.isPgc(song.songAttr)) {
            singer = song.pgcInfo == null ? "" : song.pgcInfo.singers;
        } else if (AlbumFlagChecker.isFromVideo(song.songAttr)) {
            singer = "视频转音频";
        }

        // Unmatched channels keep the uploader name as content.
        if (TextUtils.equals(channelName, "QQ")
                || TextUtils.equals(channelName, "WEIXIN")
                || TextUtils.equals(channelName, "WEIXIN_MONMENT")) {
            content = pgcTitle;
        } else if (TextUtils.equals(channelName, "QZONE")) {
            content = String.format(Locale.US, activity.getString(R.string.music_share_song_content_2), singer);
        } else if (TextUtils.equals(channelName, "SINA")) {
            content = String.format(Locale.US, activity.getString(R.string.music_share_song_sina_title), song.mTitle, singer);
        } else if (TextUtils.equals(channelName, "COPY")) {
            content = targetUrl;
        } else if (TextUtils.equals(channelName, "GENERIC")) {
            content = buildDefaultShareText();
        }
        // The dynamic-feed bundle skips the content builders, so the cover file and content text
        // computed above are not used for it.
        if (TextUtils.equals("biliDynamic", channelName) && song != null) {
            return new ShareExtraBuilder()
                    .setCoverUrl(coverUrl)
                    .setAuthorId(song.mMId)
                    .setAuthorName(song.author)
                    .setTitle(song.mTitle)
                    .setContentId(song.mSId)
                    .setContentType(8)
                    .setContentText(song.mIntro)
                    .setCategory("music_detail")
                    .build();
        } else if (TextUtils.equals(channelName, "QQ")) {
            // QQ and the WEIXIN keys point the audio URL at two different redirect endpoints keyed
            // by the song id, while the target URL stays the song page.
            String shareQQUrl = "https://api.audio-share.example/audio/music-service-c/shareUrl/redirectHttp?" + "songid=" + song.mSId;
            contentBuilder = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setTargetUrl(targetUrl)
                    .setAudioUrl(shareQQUrl)
                    .setContentType("type_audio");
        } else if (TextUtils.equals(channelName, "WEIXIN")
                || TextUtils.equals(channelName, "WEIXIN_MONMENT")) {
            String homePage = "https://www.audio-share.example/audio/music-service-c/shareUrl/redirect?" + "songid=" + song.mSId;
            contentBuilder = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setTargetUrl(targetUrl)
                    .setAudioUrl(homePage)
                    .setContentType("type_audio");
        } else {
            contentBuilder = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setTargetUrl(targetUrl)
                    .setContentType("type_web");
        }
        // As in the menu bundle, SINA gets no image path or image URL.
        if (!TextUtils.equals(channelName, "SINA")) {
            contentBuilder.setImagePath(cover != null && cover.exists() ? cover.getAbsolutePath() : null).setImageUrl(coverUrl);
        }
        return contentBuilder.build();
    }

    /**
     * The dynamic-feed branch posts the card image as an image share, with text naming the title
     * and the au-prefixed song id. Every other channel gets an image bundle that targets the song
     * page. Outside that branch lyricInfo is read without a null check, so it relies on shareLyric
     * having stored a non-null value.
     */
    private Bundle buildLyricShareBundle(String chanelName) {
        if (TextUtils.equals("biliDynamic", chanelName) && lyricInfo != null) {
            String content = activity.getString(R.string.music_lrc_share_bili_content,
                    lyricInfo.title, "au" + lyricInfo.songId);
            return new ShareExtraBuilder()
                    .setContentText(content)
                    .setContentType(13)
                    .setImageShare(true)
                    .images(new String[]{lyricInfo.imageUrl})
                    .setCategory("music_lyrics_card")
                    .build();
        }
        String title = lyricInfo.title;
        String desc = lyricInfo.desc;
        if (TextUtils.equals(chanelName, "SINA")) {
            desc = activity.getString(R.string.music_lrc_share_sina_content, lyricInfo.title);
        }
        // The card's image URL is passed as the image path.
        return new ShareContentBuilder()
                .setTitle(title)
                .setContent(desc)
                .setTargetUrl(getAudioUrl(lyricInfo.songId))
                .setContentType("type_image")
                .setImagePath(lyricInfo.imageUrl)
                .build();
    }

    /**
     * Fills the system share template with name, owner and link. In lyric mode all three stay
     * empty, but only the song and menu builders call this. For a PGC song the owner is
     * pgcInfo.singers, else the uploader; for an album it is getMbNames, else getUname.
     */
    private String buildDefaultShareText() {
        String shareKey = "";
        String shareTitle = "";
        String shareUrl = "";
        if (shareMode == 2) {
            shareKey = song.mTitle;
            String pgcTitle = song.pgcInfo == null ? "" : song.pgcInfo.singers;
            shareTitle = AlbumFlagChecker.isPgc(song.songAttr) ? pgcTitle : song.mUpName;
            shareUrl = getSongUrl();
        } else if (shareMode == 1) {
            shareKey = menu.getTitle();
            shareTitle = menu.isAlbum() ? menu.getMbNames() : menu.getUname();
            shareUrl = getMenuUrl();
        }

        return activity.getString(R.string.music_system_default_share, shareKey, shareTitle, shareUrl);
    }

    /**
     * Links append the id to fixed page prefixes, au for songs and am for menus; getSongUrl needs
     * song set and getMenuUrl needs menu set.
     */
    private String getSongUrl() {
        return "https://m.audio-share.example/audio/au" + song.mSId;
    }

    private String getAudioUrl(String songId) {
        return "https://m.audio-share.example/audio/au" + songId;
    }

    private String getMenuUrl() {
        return "https://m.audio-share.example/audio/am" + menu.getMenuId();
    }

    /**
     * Maps a channel key to the label reported with statistics; unknown keys, including the
     * initial empty value, are returned unchanged. A null key would throw, since a switch on a
     * String dereferences it.
     */
    private String getChannelName(String chanelKey) {
        String chanelName = chanelKey;
        switch (chanelKey) {
            case "WEIXIN":
                chanelName = "微信";
                break;
            case "WEIXIN_MONMENT":
                chanelName = "朋友圈";
                break;
            case "QQ":
                chanelName = "QQ";
                break;
            case "QZONE":
                chanelName = "QQ空间";
                break;
            case "SINA":
                chanelName = "微博";
                break;
            case "COPY":
                chanelName = "复制链接";
                break;
            case "biliDynamic":
                chanelName = "动态";
                break;
        }
        return chanelName;
    }

    /**
     * Joins each category's itemVal with a separator only between neighbours, e.g. A, B, C gives A
     * · B · C; null or empty categories give an empty string.
     */
    private String getCategoryText() {
        String text = "";
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                text += categories.get(i).itemVal;
                if (i + 1 < categories.size()) {
                    text += " · ";
                }
            }
        }
        return text;
    }

    /**
     * Called from onSuccess with the song id or the menu id; lyric shares do not call it.
     */
    public interface ShareResultListener {
        void onShared(long shareId);
    }

    /**
     * Data for one lyric card share; shareLyric requires a non-empty imageUrl.
     */
    public static class LyricShareInfo {
        public String imageUrl;
        public String songId;
        public String title;
        public String desc;

        public LyricShareInfo(String imageUrl, String songId, String title, String desc) {
            this.imageUrl = imageUrl;
            this.songId = songId;
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Public, so other sheets can reuse it; it reads shareMode and the item fields each time a
     * callback fires.
     */
    public ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String chanelKey) {
            // Recorded before building so onSuccess can report the channel used; when no mode has
            // been set, the content is null.
            shareChannel = chanelKey;
            return shareMode == 2 ? buildSongShareBundle(chanelKey)
                    : shareMode == 1 ? buildMenuShareBundle(chanelKey)
                    : shareMode == 3 ? buildLyricShareBundle(chanelKey) : null;
        }

        @Override
        public void onSuccess(String chanelKey, ShareResult shareResult) {
            ToastUtils.showShort(activity, R.string.music_share_success);
            // Song and menu shares each send their own statistic, keyed by song id or menu id;
            // lyric shares skip this step but are still counted by reportPair.
            if (shareMode == 2) {
                DataStatistics.getInstance().reportAudioResume(song.mSId);
            } else if (shareMode == 1) {
                DataStatistics.getInstance().reportAudioCompletion(menu.getMenuId());
            }
            String shareType = "song";
            if (shareMode == 1) {
                shareType = "menu";
            } else if (shareMode == 3) {
                shareType = "lyric";
            }
            DataStatistics.getInstance().reportPair(getChannelName(shareChannel), shareType);
            if (listener != null) {
                if (shareMode == 2) {
                    listener.onShared(song.mSId);
                } else if (shareMode == 1) {
                    listener.onShared(menu.getMenuId());
                }
            }
        }

        @Override
        public void onFailure(String chanelKey, ShareResult shareResult) {
            ToastUtils.showShort(activity, R.string.music_share_failed);
        }
    };

    /**
     * Collects the extra JSON attached to menu dynamic-feed shares; each setter writes one key,
     * and build serialises the object with fastjson.
     */
    private static class JsonShareBuilder {
        JSONObject json = new JSONObject();

        public JsonShareBuilder setTitle(String title) {
            json.put("title", title);
            return this;
        }

        public JsonShareBuilder setDesc(String desc) {
            json.put("desc_text", desc);
            return this;
        }

        public JsonShareBuilder setBizType(String bizType) {
            json.put("biz_type", bizType);
            return this;
        }

        public JsonShareBuilder setCoverUrl(String coverUrl) {
            json.put("cover_url", coverUrl);
            return this;
        }

        public JsonShareBuilder setTargetUrl(String targetUrl) {
            json.put("target_url", targetUrl);
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
