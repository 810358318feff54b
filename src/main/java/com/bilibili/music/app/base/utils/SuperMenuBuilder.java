/*
 * Assembles and shows the more-options sheet for the player: an optional top row of share
 * platforms and a bottom group of song actions. Callers chain buildTopMenu, buildBottomMenu and
 * the two listener setters, then call show. show passes the stored groups, callbacks and the
 * router-resolved primary title to the player's ShareMenuBuilder. It reads whatever was stored, so
 * a group that was never built is passed as null.
 */
package com.bilibili.music.app.base.utils;

import android.support.v4.app.FragmentActivity;

import player.R;
import app.player.ShareMenuBuilder;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;

import java.util.List;

public class SuperMenuBuilder {
    private FragmentActivity activity;
    private int followIcon = R.drawable.ic_super_menu_follow;
    private int followText = R.string.music_follow;
    private List<com.bilibili.app.comm.supermenu.core.MenuGroup2> topItems;
    private List<com.bilibili.app.comm.supermenu.core.MenuGroup2> bottomItems;
    private ShareCallbacks.ShareCallback shareCallback;
    private ShareMenuBuilder.ShareMenuClickListener clickListener;
    private String primaryTitle;

    public SuperMenuBuilder(FragmentActivity activity) {
        this.activity = activity;
        primaryTitle = (String) Router.getGlobal()
                .withExtra("scene", "music")
                .open("action://main/supermenu/primary-title/");
    }

    public SuperMenuBuilder buildTopMenu() {
        // setSingleGroup(true) keeps all share platforms, from the list without IM targets, in one
        // group.
        topItems = new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity).addItems(ShareMenuPlatforms.INSTANCE.getPlatformsWithoutIm()).setSingleGroup(true).getGroups();
        return this;
    }

    /**
     * Items are added in a fixed order. flipFlap true leaves out the ringtone item, and thumbpaper
     * true adds the lyric-card share item. isFollowed only switches the follow icon and text
     * fields.
     */
    public SuperMenuBuilder buildBottomMenu(boolean isFollowed, boolean flipFlap, boolean thumbpaper) {
        if (isFollowed) {
            this.followIcon = R.drawable.ic_super_menu_followed;
            this.followText = R.string.music_has_followed;
        }
        com.bilibili.app.comm.supermenu.core.MenuBuilder menuBuilder = new com.bilibili.app.comm.supermenu.core.MenuBuilder(activity);
        menuBuilder.addItem("add_multitype_folder", R.drawable.music_icon_sheet_collection, R.string.music_addto_multitype_folder);

        menuBuilder.addItem("QUALITY", R.drawable.music_icon_sheet_quality, R.string.music_change_quality);
        menuBuilder.addItem("PLAY_SPEED", R.drawable.music_icon_sheet_speed, R.string.music_change_play_speed);
        if (!flipFlap) {
            menuBuilder.addItem("RING", R.drawable.music_icon_sheet_phone_music, R.string.music_song_detail_setting_ring);
        }
        if (thumbpaper) {
            menuBuilder.addItem("SHARE_LYRIC", R.drawable.music_icon_sheet_sharelyric, R.string.music_lrc_share);
        }

        menuBuilder.addItem("TIMING_CLOSE", R.drawable.music_icon_sheet_time_off, R.string.music_more_timing_close);
        menuBuilder.addItem("REPORT", R.drawable.music_icon_sheet_complain, R.string.music_song_complaints);

        this.bottomItems = menuBuilder.getGroups();
        return this;
    }

    /**
     * Despite its name, this stores the share callback that supplies share content for the sheet.
     */
    public SuperMenuBuilder setClickListener(ShareCallbacks.ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
        return this;
    }

    /**
     * Receives clicks on the sheet's menu items.
     */
    public SuperMenuBuilder setMenuClickListener(ShareMenuBuilder.ShareMenuClickListener menuClickListener) {
        this.clickListener = menuClickListener;
        return this;
    }

    public void show() {
        ShareMenuBuilder
                .create(activity)
                .setPrimaryTitle(primaryTitle)
                .addMenus(topItems)
                .addMenus(bottomItems)
                .setShareCallback(shareCallback)
                .setOnMenuItemClickListener(clickListener)
                .setScene("audioplay")
                .show();
    }
}
