/*
 * Static helpers that map share channel keys to reporting codes and build the share menus used by
 * the player and its screenshot feature. The mapping methods are pure string lookups, where an
 * unknown or null key falls to a default value. The menu builders wrap a MenuView, taken from a
 * ViewStub or passed in, or build a standalone sheet in a ShareMenuBuilder. Each one sets a scene
 * and spmid from the PGC flag, then disables channels that screen does not offer. Most return the
 * builder and its view as a Pair whose members, or in getPosterMenuView the Pair itself, may be
 * null when no view is available.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.player.OnMenuItemClickListener;
import app.player.PlayerResources;
import app.player.ShareMenuBuilder;

import com.bilibili.app.comm.supermenu.core.MenuView;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;

import kotlin.Triple;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;

public final class ShareMenuHelper {

    /**
     * Returns (channel key, first code, second code), built from v2, v1 and v3 in that order; an
     * empty code means none. For example, WEIXIN gives (WEIXIN, 2, 4), save_img gives (null, 6,
     * empty) and GENERIC gives (GENERIC, empty, 9), while unknown or null items give (null, empty,
     * empty).
     */
    static Triple<String, String, String> channelToTriple(String item) {
        String v1 = "";
        String v2 = null;
        String v3 = "";

        if (TextUtils.equals(item, "SINA")) {
            v1 = "1";
            v2 = "SINA";
            v3 = "3";
        } else if (TextUtils.equals(item, "WEIXIN")) {
            v1 = "2";
            v2 = "WEIXIN";
            v3 = "4";
        } else if (TextUtils.equals(item, "WEIXIN_MONMENT")) {
            v1 = "3";
            v2 = "WEIXIN_MONMENT";
            v3 = "5";
        } else if (TextUtils.equals(item, "QQ")) {
            v1 = "4";
            v2 = "QQ";
            v3 = "6";
        } else if (TextUtils.equals(item, "QZONE")) {
            v1 = "5";
            v2 = "QZONE";
            v3 = "7";
        } else if (TextUtils.equals(item, "save_img")) {
            v1 = "6";
        } else if (TextUtils.equals(item, "biliDynamic")) {
            v1 = "7";
            v2 = "biliDynamic";
            v3 = "1";
        } else if (TextUtils.equals(item, "biliIm")) {
            v1 = "8";
            v2 = "biliIm";
            v3 = "2";
        } else if (TextUtils.equals(item, "GENERIC")) {
            v2 = "GENERIC";
            v3 = "9";
        }
        return new Triple<>(v2, v1, v3);
    }

    @NonNull
    static Pair<String, String> channelToPair(String item) {
        String v1 = "";
        String v2 = null;

        if (TextUtils.equals(item, "SINA")) {
            v1 = "1";
            v2 = "SINA";
        } else if (TextUtils.equals(item, "WEIXIN")) {
            v1 = "2";
            v2 = "WEIXIN";
        } else if (TextUtils.equals(item, "WEIXIN_MONMENT")) {
            v1 = "3";
            v2 = "WEIXIN_MONMENT";
        } else if (TextUtils.equals(item, "QQ")) {
            v1 = "4";
            v2 = "QQ";
        } else if (TextUtils.equals(item, "QZONE")) {
            v1 = "5";
            v2 = "QZONE";
        } else if (TextUtils.equals(item, "COPY")) {
            v1 = "6";
            v2 = "share_to_clipboard";
        } else if (TextUtils.equals(item, "biliDynamic")) {
            v1 = "7";
            v2 = "biliDynamic";
        } else if (TextUtils.equals(item, "biliIm")) {
            v2 = "biliIm";
        } else if (TextUtils.equals(item, "GENERIC")) {
            v2 = "GENERIC";
        }
        return new Pair<>(v2, v1);
    }

    @NonNull
    public static Pair<String, String> channelToPairWithSaveImg(String item) {
        String v1 = "";
        String v2 = null;

        if (TextUtils.equals(item, "SINA")) {
            v1 = "1";
            v2 = "SINA";
        } else if (TextUtils.equals(item, "WEIXIN")) {
            v1 = "2";
            v2 = "WEIXIN";
        } else if (TextUtils.equals(item, "WEIXIN_MONMENT")) {
            v1 = "3";
            v2 = "WEIXIN_MONMENT";
        } else if (TextUtils.equals(item, "QQ")) {
            v1 = "4";
            v2 = "QQ";
        } else if (TextUtils.equals(item, "QZONE")) {
            v1 = "5";
            v2 = "QZONE";
        } else if (TextUtils.equals(item, "save_img")) {
            v1 = "6";
        } else if (TextUtils.equals(item, "biliDynamic")) {
            v1 = "7";
            v2 = "biliDynamic";
        } else if (TextUtils.equals(item, "biliIm")) {
            v1 = "8";
            v2 = "biliIm";
        } else if (TextUtils.equals(item, "GENERIC")) {
            v2 = "GENERIC";
        }
        return new Pair<>(v2, v1);
    }

    /**
     * Share-click code: 11 to 15 for SINA, WEIXIN, WEIXIN_MONMENT, QQ and QZONE in that order, 17
     * and 18 for biliDynamic and biliIm, and 19 for anything else, including null, COPY and
     * GENERIC.
     */
    static String getShareCode(String item) {
        String code;
        if (TextUtils.equals(item, "SINA")) {
            code = "11";
        } else if (TextUtils.equals(item, "WEIXIN")) {
            code = "12";
        } else if (TextUtils.equals(item, "WEIXIN_MONMENT")) {
            code = "13";
        } else if (TextUtils.equals(item, "QQ")) {
            code = "14";
        } else if (TextUtils.equals(item, "QZONE")) {
            code = "15";
        } else if (TextUtils.equals(item, "biliDynamic")) {
            code = "17";
        } else if (TextUtils.equals(item, "biliIm")) {
            code = "18";
        } else {
            code = "19";
        }
        return code;
    }

    /**
     * Report code: 1 to 5 for the same five external channels, 20 for both generate_poster and
     * save_img, 7 and 8 for biliDynamic and biliIm, and 9 for any other value, including null.
     */
    static String getReportCode(String item) {
        String code;
        if (TextUtils.equals(item, "SINA")) {
            code = "1";
        } else if (TextUtils.equals(item, "WEIXIN")) {
            code = "2";
        } else if (TextUtils.equals(item, "WEIXIN_MONMENT")) {
            code = "3";
        } else if (TextUtils.equals(item, "QQ")) {
            code = "4";
        } else if (TextUtils.equals(item, "QZONE")) {
            code = "5";
        } else if (TextUtils.equals(item, "generate_poster")
                || TextUtils.equals(item, "save_img")) {
            code = "20";
        } else if (TextUtils.equals(item, "biliDynamic")) {
            code = "7";
        } else if (TextUtils.equals(item, "biliIm")) {
            code = "8";
        } else {
            code = "9";
        }
        return code;
    }


    /**
     * Returns null rather than a Pair when no MenuView is given. The poster menu lists
     * biliDynamic, then the default channels, then a save_img item, all in one group. No share
     * callback is set, and COPY and GENERIC are disabled when present.
     */
    static Pair<ShareMenuBuilder, MenuView> getPosterMenuView(FragmentActivity activity, MenuView menuView,
                                      OnMenuItemClickListener menuItemClickListener,
                                      boolean isPgc) {
        if (menuView == null)
            return null;

        // The scene is pgc_player or ugc_player, and the spmid is empty for PGC content; the same
        // choice is repeated in each builder below.
        ShareMenuBuilder sharePosterBuilder = ShareMenuBuilder.create(activity)
                .setScene(isPgc ? "pgc_player" : "ugc_player")
                .setSpmid(isPgc ? "" : "main.ugc-video-detail.0.0")
                .setMenuViewWithTitle(menuView, activity.getString(PlayerResources.string.snap_poster_share_to))
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                        .addItems(new String[]{"biliDynamic"})
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                        .addCustomItem("save_img", PlayerResources.mipmap.ic_save_screen_shot_new, activity.getString(PlayerResources.string.snapshot_save_to_local))
                        .setSingleGroup(true)
                        .getGroups())
                .setOnMenuItemClickListener(menuItemClickListener);
        MenuItem2 copyItem = sharePosterBuilder.findMenuItem("COPY");
        MenuItem2 moreItem = sharePosterBuilder.findMenuItem("GENERIC");
        if (copyItem != null){
            copyItem.setEnabled(false);
        }
        if (moreItem != null){
            moreItem.setEnabled(false);
        }
        return new Pair<ShareMenuBuilder, MenuView>(sharePosterBuilder, menuView);
    }

    /**
     * Inflates the screenshot menu from the root view's stub and attaches the share callback, so
     * content requests and results go through it. When the root view, the stub or the inflated
     * view is unavailable, both Pair members are null. The menu has no title, and COPY, GENERIC,
     * QZONE and WEIXIN_MONMENT are disabled when present.
     */
    public static Pair<ShareMenuBuilder, MenuView> inflateShareMenuWithCallback(FragmentActivity activity, boolean isPgc, View rootView,
                                                                                ShareCallbacks.ShareCallbackAdapter shareCallback, OnMenuItemClickListener menuItemClickListener) {
        MenuView screenshotMenuView = null;
        ShareMenuBuilder shareMenuBuilder = null;
        if (rootView != null) {
            ViewStub stub = (ViewStub) rootView.findViewById(PlayerResources.id.menuview_stub);
            // ViewStub.inflate throws once the stub has no parent, so a missing or already
            // detached stub leaves the view null instead of crashing.
            if (stub != null && stub.getParent() instanceof ViewGroup) {
                screenshotMenuView = (MenuView) stub.inflate();
            }

            if (screenshotMenuView != null) {
                shareMenuBuilder = ShareMenuBuilder.create(activity)
                        .setScene(isPgc ? "pgc_player" : "ugc_player")
                        .setSpmid(isPgc ? "" : "main.ugc-video-detail.0.0")
                        .setMenuViewWithTitle(screenshotMenuView, null)
                        .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                                .addItems(new String[]{"biliDynamic"})
                                .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                                .addCustomItem("save_img", PlayerResources.mipmap.ic_save_screen_shot_new, activity.getString(PlayerResources.string.snapshot_save_to_local))
                                .setSingleGroup(true)
                                .getGroups())
                        .setShareCallback(shareCallback)
                        .setOnMenuItemClickListener(menuItemClickListener);
                MenuItem2 copyItem = shareMenuBuilder.findMenuItem("COPY");
                MenuItem2 moreItem = shareMenuBuilder.findMenuItem("GENERIC");
                MenuItem2 qZoneItem = shareMenuBuilder.findMenuItem("QZONE");
                MenuItem2 wCircleItem = shareMenuBuilder.findMenuItem("WEIXIN_MONMENT");
                if (copyItem != null){
                    copyItem.setEnabled(false);
                }
                if (moreItem != null){
                    moreItem.setEnabled(false);
                }
                if (qZoneItem != null){
                    qZoneItem.setEnabled(false);
                }
                if (wCircleItem != null){
                    wCircleItem.setEnabled(false);
                }
            }
        }

        return new Pair<ShareMenuBuilder, MenuView>(shareMenuBuilder, screenshotMenuView);
    }

    /**
     * Like inflateShareMenuWithCallback, but the menu has a title, a generate_poster item in place
     * of save_img, and no share callback, and only COPY and GENERIC are disabled.
     */
    static Pair<ShareMenuBuilder, MenuView> inflateShareMenu(
            FragmentActivity activity, View rootView,
            OnMenuItemClickListener menuItemClickListener,
            boolean isPgc) {
        MenuView screenshotMenuView = null;
        ShareMenuBuilder shareMenuBuilder = null;
        if (rootView != null) {
            ViewStub stub = (ViewStub) rootView.findViewById(PlayerResources.id.menuview_stub);
            if (stub != null && stub.getParent() instanceof ViewGroup) {
                screenshotMenuView = (MenuView) stub.inflate();
            }
            if (screenshotMenuView != null) {
                shareMenuBuilder = ShareMenuBuilder.create(activity)
                        .setScene(isPgc ? "pgc_player" : "ugc_player")
                        .setSpmid(isPgc ? "" : "main.ugc-video-detail.0.0")
                        .setMenuViewWithTitle(screenshotMenuView, activity.getString(PlayerResources.string.snapshot_share_to))
                        .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                                .addItems(new String[]{"biliDynamic"})
                                .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                                .addCustomItem("generate_poster", PlayerResources.drawable.ic_generate_poster, activity.getString(PlayerResources.string.snapshot_generate_poster))
                                .setSingleGroup(true)
                                .getGroups())
                        .setOnMenuItemClickListener(menuItemClickListener);
                MenuItem2 copyItem = shareMenuBuilder.findMenuItem("COPY");
                MenuItem2 moreItem = shareMenuBuilder.findMenuItem("GENERIC");
                if (copyItem != null){
                    copyItem.setEnabled(false);
                }
                if (moreItem != null){
                    moreItem.setEnabled(false);
                }
            }
        }
        return new Pair<ShareMenuBuilder, MenuView>(shareMenuBuilder, screenshotMenuView);
    }

    /**
     * Uses rootView only if it is itself a MenuView; otherwise both Pair members are null. The
     * scene gains an end marker once playback has completed, so a finished PGC video gives
     * pgcplayer_end and an unfinished UGC video gives ugc_player. All channels are listed in one
     * group, with biliIm and GENERIC disabled when present.
     */
    static Pair<ShareMenuBuilder, MenuView> buildPlayerShareMenu(
            FragmentActivity activity, PlayerAdapter adapter,
            View rootView, OnMenuItemClickListener menuItemClickListener) {
        MenuView shareMenuView = (rootView instanceof MenuView) ? (MenuView) rootView : null;
        ShareMenuBuilder builder = null;
        boolean isPgc = PlayerAdapterHelper.isPgcPlayer(adapter);
        boolean isPlaytEnd = adapter.isPlayingComplete();
        String scene = isPgc ?
                (isPlaytEnd ? "pgcplayer_end" : "pgc_player") :
                (isPlaytEnd ? "ugcplayer_end" : "ugc_player");
        if (shareMenuView != null) {
            builder = ShareMenuBuilder.create(activity)
                    .setScene(scene)
                    .setSpmid(isPgc ? "" : "main.ugc-video-detail.0.0")
                    .setMenuViewWithTitle(shareMenuView, getPrimaryTitle(activity, isPgc))
                    .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                            .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                            .setSingleGroup(true)
                            .getGroups())
                    .setOnMenuItemClickListener(menuItemClickListener);
            {
                MenuItem2 item = builder.findMenuItem("biliIm");
                if (item != null) {
                    item.setEnabled(false);
                }
            }
            {
                MenuItem2 item = builder.findMenuItem("GENERIC");
                if (item != null) {
                    item.setEnabled(false);
                }
            }
        }
        return new Pair<>(builder, shareMenuView);
    }

    @Nullable
    private static String getPrimaryTitle(FragmentActivity context, boolean isPgc) {
        String title = (String) Router.getGlobal().withContext(context)
                .withExtra("scene", isPgc ? "pgc_player" : "ugc_player")
                .open("action://main/supermenu/primary-title/");
        if (TextUtils.isEmpty(title)) {
            title = null;
        }
        return title;
    }

    /**
     * Builds a standalone sheet with no MenuView and returns the builder alone. It uses the same
     * scene, spmid and disabled items as buildPlayerShareMenu, but sets the title through
     * setPrimaryTitle and leaves the channels in their default grouping rather than one group.
     */
    static ShareMenuBuilder buildPlayerShareSheet(FragmentActivity activity, PlayerAdapter adapter,
                                                  OnMenuItemClickListener menuItemClickListener) {
        ShareMenuBuilder builder;
        boolean isPgc = PlayerAdapterHelper.isPgcPlayer(adapter);
        boolean isPlaytEnd = adapter.isPlayingComplete();
        String scene = isPgc ?
                (isPlaytEnd ? "pgcplayer_end" : "pgc_player") :
                (isPlaytEnd ? "ugcplayer_end" : "ugc_player");
        builder = ShareMenuBuilder.create(activity)
                .setPrimaryTitle(getPrimaryTitle(activity, isPgc))
                .setScene(scene)
                .setSpmid(isPgc ? "" : "main.ugc-video-detail.0.0")
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                        .getGroups())
                .setOnMenuItemClickListener(menuItemClickListener);
        {
            MenuItem2 item = builder.findMenuItem("biliIm");
            if (item != null) {
                item.setEnabled(false);
            }
        }
        {
            MenuItem2 item = builder.findMenuItem("GENERIC");
            if (item != null) {
                item.setEnabled(false);
            }
        }
        return builder;
    }
}
