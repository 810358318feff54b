/*
 * Builds the player's share menus and maps share-channel ids to the string codes used in reports.
 * The four builders configure an app.player ShareMenuBuilder with a scene, an spmid that is empty
 * for episode content, a title, and a channel group produced by the supermenu library's builder,
 * then disable certain items. The lookup methods are plain string switches. getShareChannel,
 * getShareChannelInfo, getExtendedShareCode and getShareTypeCode give different codes for the same
 * id, so a caller must use the one its report expects.
 */
package com.bilibili.bangumi.player.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.player.OnMenuItemClickListener;
import app.player.ShareMenuBuilder;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.MenuView;
import com.bilibili.lib.router.Router;

import kotlin.Triple;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;

public final class PlayerShareMenus {
    /**
     * Builds the menu only when layout is itself a MenuView; otherwise both pair members are null,
     * which the caller checks. The scene has four values from episode id and completion: an
     * episode that has finished playing gives pgcplayer_end, and an unfinished non-episode video
     * gives ugc_player. All channels are offered as one group, with biliIm and GENERIC disabled
     * when present.
     */
    static Pair<ShareMenuBuilder, MenuView> createMenuForView(final FragmentActivity activity, final PlayerAdapter player, View layout,
                                                              final OnMenuItemClickListener listener) {
        MenuView menuView = null;
        if (layout instanceof MenuView) {
            menuView = (MenuView) layout;
        }
        final boolean isPGC = PlayerAdapterHelper.hasEpisodeId(player);
        boolean isComplete = player.isPlayingComplete();
        final String scene = isPGC ? (isComplete ? "pgcplayer_end" : "pgc_player") : (isComplete ? "ugcplayer_end" : "ugc_player");
        ShareMenuBuilder shareMenu = null;
        if (menuView != null) {
            shareMenu = ShareMenuBuilder
                    .create(activity)
                    .setScene(scene)
                    .setSpmid(isPGC ? "" : "main.ugc-video-detail.0.0")
                    .setMenuViewWithTitle(menuView, getPrimaryTitle(activity, isPGC))
                    .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                            .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                            .setSingleGroup(true)
                            .getGroups())
                    .setOnMenuItemClickListener(listener);
            MenuItem2 temp = shareMenu.findMenuItem("biliIm");
            if (temp != null) {
                temp.setEnabled(false);
            }
            temp = shareMenu.findMenuItem("GENERIC");
            if (temp != null) {
                temp.setEnabled(false);
            }
        }
        return new Pair<>(shareMenu, menuView);
    }

    /**
     * Asks the global router for a scene-specific title. The result is cast, so it must be a
     * String or null, and an empty string is turned into null so no blank title is set.
     */
    @Nullable
    private static String getPrimaryTitle(FragmentActivity activity, boolean isPGC) {
        String text = (String) Router.getGlobal()
                .withContext(activity)
                .withExtra("scene", isPGC ? "pgc_player" : "ugc_player")
                .open("action://main/supermenu/primary-title/");
        if (TextUtils.isEmpty(text)) {
            text = null;
        }
        return text;
    }

    /**
     * Uses the same scene, spmid, channel list and disabled items as createMenuForView, but with
     * no view to attach to. The title is passed as the primary title, and setSingleGroup is not
     * called, so the channels keep the builder's own grouping.
     */
    static ShareMenuBuilder createMenu(final FragmentActivity activity, final PlayerAdapter player, final OnMenuItemClickListener listener) {
        final boolean isPGC = PlayerAdapterHelper.hasEpisodeId(player);
        boolean isComplete = player.isPlayingComplete();
        final String scene = isPGC ? (isComplete ? "pgcplayer_end" : "pgc_player") : (isComplete ? "ugcplayer_end" : "ugc_player");
        ShareMenuBuilder shareMenu = ShareMenuBuilder
                .create(activity)
                .setPrimaryTitle(getPrimaryTitle(activity, isPGC))
                .setScene(scene)
                .setSpmid(isPGC ? "" : "main.ugc-video-detail.0.0")
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                        .getGroups())
                .setOnMenuItemClickListener(listener);
        MenuItem2 temp = shareMenu.findMenuItem("biliIm");
        if (temp != null) {
            temp.setEnabled(false);
        }
        temp = shareMenu.findMenuItem("GENERIC");
        if (temp != null) {
            temp.setEnabled(false);
        }
        return shareMenu;
    }

    /**
     * Maps a channel id to a pair of name and report code. COPY gives (share_to_clipboard, 6), and
     * biliIm and GENERIC get a name but an empty code, so the listener skips its reports for them.
     * Any other id, null included, gives (null, "") and is treated as unsupported. A new pair is
     * always returned.
     */
    @NonNull
    static Pair<String, String> getShareChannel(String id) {
        String share_title = null;
        String share_id = "";
        if (TextUtils.equals(id, "SINA")) {
            share_id = "1";
            share_title = "SINA";
        } else if (TextUtils.equals(id, "WEIXIN")) {
            share_id = "2";
            share_title = "WEIXIN";
        } else if (TextUtils.equals(id, "WEIXIN_MONMENT")) {
            share_id = "3";
            share_title = "WEIXIN_MONMENT";
        } else if (TextUtils.equals(id, "QQ")) {
            share_id = "4";
            share_title = "QQ";
        } else if (TextUtils.equals(id, "QZONE")) {
            share_id = "5";
            share_title = "QZONE";
        } else if (TextUtils.equals(id, "COPY")) {
            share_id = "6";
            share_title = "share_to_clipboard";
        } else if (TextUtils.equals(id, "biliDynamic")) {
            share_id = "7";
            share_title = "biliDynamic";
        } else if (TextUtils.equals(id, "biliIm")) {
            share_title = "biliIm";
        } else if (TextUtils.equals(id, "GENERIC")) {
            share_title = "GENERIC";
        }
        return new Pair<>(share_title, share_id);
    }

    /**
     * Inflates the menu from the menuview_stub ViewStub inside layout. A ViewStub leaves its
     * parent once inflated, so the getParent check prevents a second inflate. In that case, or
     * when the stub isn't found, the result is (null, null). Items are biliDynamic first, then the
     * default channels, then a generate_poster item, and the scene has no _end variants.
     */
    static Pair<ShareMenuBuilder, MenuView> createSnapshotMenu(final FragmentActivity activity, View layout, final OnMenuItemClickListener listener, boolean isPGC) {
        ShareMenuBuilder builder = null;
        MenuView menuView = null;
        if (layout != null) {
            ViewStub menuStub = (ViewStub) layout.findViewById(app.player.R.id.menuview_stub);
            if (menuStub != null && menuStub.getParent() instanceof ViewGroup) {
                menuView = (MenuView) menuStub.inflate();
            }
            if (menuView != null) {
                builder = ShareMenuBuilder
                        .create(activity)
                        .setScene(isPGC ? "pgc_player" : "ugc_player")
                        .setSpmid(isPGC ? "" : "main.ugc-video-detail.0.0")
                        .setMenuViewWithTitle(menuView, activity.getString(app.player.R.string.snapshot_share_to))
                        .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                                .addItems(new String[]{"biliDynamic"})
                                .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                                .addCustomItem("generate_poster", app.player.R.drawable.ic_generate_poster, activity.getString(app.player.R.string.snapshot_generate_poster))
                                .setSingleGroup(true)
                                .getGroups())
                        .setOnMenuItemClickListener(listener);
                // COPY and GENERIC are disabled in this menu when present.
                MenuItem2 temp = builder.findMenuItem("COPY");
                MenuItem2 generic = builder.findMenuItem("GENERIC");
                if(temp != null)
                    temp.setEnabled(false);
                if (generic != null)
                    generic.setEnabled(false);
            }
        }
        return new Pair<>(builder, menuView);
    }

    /**
     * Unlike the other builders, this returns null itself, not a pair of nulls, when menuView is
     * null, so callers must check the pair before reading it. The items follow the snapshot menu,
     * with save_img in place of generate_poster.
     */
    static Pair<ShareMenuBuilder, MenuView> createPosterMenu(final FragmentActivity activity, MenuView menuView, final OnMenuItemClickListener listener, boolean isPGC) {
        Pair<ShareMenuBuilder, MenuView> result = null;
        if (menuView != null) {
            ShareMenuBuilder builder = ShareMenuBuilder
                    .create(activity)
                    .setScene(isPGC ? "pgc_player" : "ugc_player")
                    .setSpmid(isPGC ? "" : "main.ugc-video-detail.0.0")
                    .setMenuViewWithTitle(menuView, activity.getString(app.player.R.string.snap_poster_share_to))
                    .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                            .addItems(new String[]{"biliDynamic"})
                            .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                            .addCustomItem("save_img", app.player.R.mipmap.ic_save_screen_shot_new, activity.getString(app.player.R.string.snapshot_save_to_local))
                            .setSingleGroup(true)
                            .getGroups())
                    .setOnMenuItemClickListener(listener);
            MenuItem2 temp = builder.findMenuItem("COPY");
            MenuItem2 generic = builder.findMenuItem("GENERIC");
            if(temp != null)
                temp.setEnabled(false);
            if (generic != null)
                generic.setEnabled(false);
            result = new Pair<>(builder, menuView);
        }
        return result;
    }

    /**
     * Maps an id to name, share code and channel code. The gaps differ per id: save_img gives
     * (null, 6, ""), GENERIC gives (GENERIC, "", 9), and any id not listed, COPY included, gives
     * (null, "", ""). biliIm gets share code 8 here, while getShareChannel gives it an empty code.
     */
    static Triple<String, String, String> getShareChannelInfo(String id) {
        String share_title = null;
        String share_id = "";
        String channel_id = "";
        if (TextUtils.equals(id, "SINA")) {
            share_id = "1";
            share_title = "SINA";
            channel_id = "3";
        } else if (TextUtils.equals(id, "WEIXIN")) {
            share_id = "2";
            share_title = "WEIXIN";
            channel_id = "4";
        } else if (TextUtils.equals(id, "WEIXIN_MONMENT")) {
            share_id = "3";
            share_title = "WEIXIN_MONMENT";
            channel_id = "5";
        } else if (TextUtils.equals(id, "QQ")) {
            share_id = "4";
            share_title = "QQ";
            channel_id = "6";
        } else if (TextUtils.equals(id, "QZONE")) {
            share_id = "5";
            share_title = "QZONE";
            channel_id = "7";
        } else if (TextUtils.equals(id, "save_img")) {
            share_id = "6";
        } else if (TextUtils.equals(id, "biliDynamic")) {
            share_id = "7";
            share_title = "biliDynamic";
            channel_id = "1";
        } else if (TextUtils.equals(id, "biliIm")) {
            share_id = "8";
            share_title = "biliIm";
            channel_id = "2";
        } else if (TextUtils.equals(id, "GENERIC")) {
            share_title = "GENERIC";
            channel_id = "9";
        }
        return new Triple<>(share_title, share_id, channel_id);
    }

    /**
     * Every id not listed, such as GENERIC, COPY, save_img or null, falls through to 19; for
     * example, QQ gives 14.
     */
    static String getExtendedShareCode(String id) {
        return TextUtils.equals(id, "SINA") ? "11" :
                TextUtils.equals(id, "WEIXIN") ? "12" :
                        TextUtils.equals(id, "WEIXIN_MONMENT") ? "13" :
                                TextUtils.equals(id, "QQ") ? "14" :
                                        TextUtils.equals(id, "QZONE") ? "15" :
                                                TextUtils.equals(id, "biliDynamic") ? "17" :
                                                        TextUtils.equals(id, "biliIm") ? "18" : "19";
    }

    /**
     * The two custom items, generate_poster and save_img, both map to 20, and any unlisted id,
     * such as GENERIC or COPY, falls through to 9. The first five channels and biliDynamic get the
     * same codes as in getShareChannel.
     */
    static String getShareTypeCode(String id) {
        return TextUtils.equals(id, "SINA") ? "1" :
                TextUtils.equals(id, "WEIXIN") ? "2" :
                        TextUtils.equals(id, "WEIXIN_MONMENT") ? "3" :
                                TextUtils.equals(id, "QQ") ? "4" :
                                        TextUtils.equals(id, "QZONE") ? "5" :
                                                TextUtils.equals(id, "generate_poster") || TextUtils.equals(id, "save_img") ? "20" :
                                                        TextUtils.equals(id, "biliDynamic") ? "7" :
                                                                TextUtils.equals(id, "biliIm") ? "8" : "9";
    }

}
