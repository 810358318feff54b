/*
 * Registers the routes of the "main" module as three URI route tables, selected by the type
 * strings "activity", "action" and "bilibili". Each table maps path strings to the classes that
 * handle them. The constructor builds all three tables once, and tableOf returns the one whose
 * type matches the request, or null. Each table's initRoutes fills two parallel arrays, targets
 * and paths, where slot i pairs a class with its path. It then builds a tree of Matcher nodes
 * whose numbers point back into those slots, so the arrays and the tree must agree index by index.
 */
package com.bilibili.lib.router;

import app.player.DownloadListHomeMenuAction;
import app.player.EndPageRouteHandler;
import app.player.FeedbackSubmitAction;
import app.player.FeedbackUploadAction;
import app.player.FloatVideoCheckAction;
import app.player.FloatWindowSizeIntentAction;
import app.player.FreeDataActivationActions;
import app.player.FreeDataConditionAction2;
import app.player.FreeDataIntentAction;
import app.player.FreeDataUrlTransformAction2;
import app.player.GameCenterHomeMenuAction;
import app.player.LogoutTaskAction;
import app.player.OpenUriAction;
import app.player.PlaybackRangeAction;
import app.player.PreferenceCheckAction;
import app.player.PreferenceIntAction;
import app.player.RouterActions;
import app.player.SetMediaQualityAction;
import app.player.ShareActions;
import app.player.ThemeQueryAction;
import app.player.TimerStateRouteHandler;
import app.player.WatchLaterRouteHandler;

import java.util.Arrays;

import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.brpc.BrpcConfigActivity;
import tv.danmaku.bili.preferences.DownloadStoragePrefHelper;
import tv.danmaku.bili.report.platform.neuron.redirect.RedirectActivity;
import tv.danmaku.bili.router.AccountActions;
import tv.danmaku.bili.router.AppInitializer;
import tv.danmaku.bili.router.actions.AppUpgradeAction;
import tv.danmaku.bili.router.actions.GetLocationAction;
import tv.danmaku.bili.router.actions.JsBridgeActions;
import tv.danmaku.bili.router.actions.LaunchInitAction;
import tv.danmaku.bili.router.actions.PreferenceResetAction;
import tv.danmaku.bili.router.actions.PrimaryTitleSupermenuAction;
import tv.danmaku.bili.router.actions.TeenagersModeActions;
import tv.danmaku.bili.router.actions.ThemePreferenceAction;
import tv.danmaku.bili.router.actions.NotificationSettingActions;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;
import tv.danmaku.bili.ui.answer.AnswerActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.pages.AuthorSpaceFragment;
import tv.danmaku.bili.ui.author.pages.PlaySetFragment;
import tv.danmaku.bili.ui.author.pages.SpaceBangumiFragment;
import tv.danmaku.bili.ui.author.pages.SpaceContributeFragment;
import tv.danmaku.bili.ui.author.pages.SpaceContributeFragment2;
import tv.danmaku.bili.ui.author.pages.SpaceSubmitFragment;
import tv.danmaku.bili.ui.author.pages.SpaceUgcSeasonFragment;
import tv.danmaku.bili.ui.authority.AuthorityDialogAction;
import tv.danmaku.bili.ui.danmakufilter.DanmakuBlockActivity;
import tv.danmaku.bili.ui.emoticon.EmoticonWebActivity;
import tv.danmaku.bili.ui.favorite.FavoriteBoxActivity;
import tv.danmaku.bili.ui.favorite.FavoriteTopicActions;
import tv.danmaku.bili.ui.freedata.FreeDataUrlHelper;
import tv.danmaku.bili.ui.login.AccountVerifyWebActivity;
import tv.danmaku.bili.ui.login.PlayerLoginActivity;
import tv.danmaku.bili.ui.main2.HomeFragment;
import tv.danmaku.bili.ui.main2.MineFragment2;
import tv.danmaku.bili.ui.main2.WatchLaterActivity;
import tv.danmaku.bili.ui.register.RegisterFastWebActivity;
import tv.danmaku.bili.ui.userfeedback.FeedbackRouteHandler;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackWebActivity;
import tv.danmaku.bili.ui.video.VideoDetailsActivity;
import tv.danmaku.bili.ui.videodownload.VideoDownloadListActivity;
import tv.danmaku.bili.ui.webview.MWebAPActivity;
import tv.danmaku.bili.ui.webview.MWebActivity;
import tv.danmaku.bili.ui.webview.VipWebActivity;

/**
 * Module subclass whose own logic here is limited to choosing one of its three tables; the tables
 * carry the route data.
 */
public final class ModuleMain extends Module {

    /**
     * Holds three slots filled in the constructor in the order activity, action, bilibili. tableOf
     * reads the slots by position, so changing the order here without changing tableOf would send
     * one type's lookups to another type's table.
     */
    final RouteTable[] routeTables = new RouteTable[3];

    public ModuleMain() {
        // The superclass call has to come first in a Java constructor, so the route tables are
        // created only after Module's constructor has returned.
        super("main", -1, new AppInitializer());
        // Each table is built with the same type string that tableOf compares against. For
        // example, ActivityRouteTable calls super("activity") and sits in slot 0, which is the
        // slot tableOf returns for "activity".
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new ActionRouteTable();
        routeTables[2] = new BilibiliRouteTable();
    }

    /**
     * Each test is written as literal.equals(type), so a null type fails all three tests and
     * returns null instead of throwing. Any other string, including one that differs only in case
     * such as "Action", also returns null.
     */
    @Override protected RouteTable tableOf(String type) {
        return
            "activity".equals(type) ? routeTables[0] :
            "action".equals(type) ? routeTables[1] :
            "bilibili".equals(type) ? routeTables[2] : null;
    }

    /**
     * Table for the "bilibili" type with 18 routes. Some targets repeat: MainActivityV2 serves
     * "home", "root" and "user_center", AppUpgradeAction serves "base/app-upgrade" and
     * "version/update", and AuthorSpaceActivity serves "author/:mid/" and "space/:mid/". Each
     * repeat still needs its own array slot and its own Matcher node.
     */
    private static class BilibiliRouteTable extends UriRouteTable {

        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override protected final void initRoutes() {
            // Both arrays are sized to the route count and must stay the same length. Growing the
            // table means raising both sizes together, because a Matcher number at or above the
            // length would point past the end of the arrays.
            targets = new Class[18]; //18
            paths = new String[18];
            // The path has a ":mid" placeholder segment, but the tree below gives "author" no
            // child for it; index 0 sits directly on the "author" node. The same holds for
            // "space/:mid/" (11) and "video/:avid/" (17).
            targets[0] = AuthorSpaceActivity.class;
            paths[0] = "author/:mid/";
            targets[1] = AppUpgradeAction.class;
            paths[1] = "base/app-upgrade";
            targets[2] = MWebActivity.class;
            paths[2] = "browser";
            targets[3] = BrpcConfigActivity.class;
            paths[3] = "debugger/setting/brpc";
            targets[4] = RedirectActivity.class;
            paths[4] = "debugger/setting/neuron";
            targets[5] = FeedbackRouteHandler.class;
            paths[5] = "feedback/user-feedback/";
            targets[6] = MainActivityV2.class;
            paths[6] = "home";
            targets[7] = DanmakuBlockActivity.class;
            paths[7] = "main/danmaku-block";
            targets[8] = FavoriteBoxActivity.class;
            paths[8] = "main/favorite";
            // "main/favorite/topic" is one level deeper than "main/favorite" (8). In the tree,
            // node 8 is therefore both a target and the parent of node 9, and the two paths reach
            // different classes.
            targets[9] = FavoriteTopicActions.TopicRouteHandler.class;
            paths[9] = "main/favorite/topic";
            targets[10] = MainActivityV2.class;
            paths[10] = "root";
            targets[11] = AuthorSpaceActivity.class;
            paths[11] = "space/:mid/";
            // Each of the three free-data activation routes is a single top-level segment.
            // "unicom" (13) and "unicompkg" (14) are separate sibling nodes, so one name being a
            // prefix of the other does not merge them.
            targets[12] = FreeDataActivationActions.TelecomActivateAction.class;
            paths[12] = "telecom";
            targets[13] = FreeDataActivationActions.UnicomActivateAction.class;
            paths[13] = "unicom";
            targets[14] = FreeDataActivationActions.UnicomOrderAction.class;
            paths[14] = "unicompkg";
            targets[15] = MainActivityV2.class;
            paths[15] = "user_center";
            targets[16] = AppUpgradeAction.class;
            paths[16] = "version/update";
            targets[17] = VideoDetailsActivity.class;
            paths[17] = "video/:avid/";

            // Matcher.of takes a target index, a second argument that is 0 in every call in this
            // file, a segment name, and then that node's children. An index of -1 marks a node
            // that only groups children, such as "debugger" and "setting" on the way to "brpc" (3)
            // and "neuron" (4). Indices are assigned in the same depth-first, alphabetical order
            // as the arrays, so inserting a route in the middle renumbers every later slot in both
            // places.
            matcher.children = Arrays.asList(new Matcher[] { Matcher.of(0, 0,
                "author"),
                Matcher.of(-1, 0,
                "base", Matcher.of(1, 0,
                "app-upgrade")), Matcher.of(2, 0,
                "browser"),
                Matcher.of(-1, 0,
                "debugger", Matcher.of(-1, 0,
                "setting", Matcher.of(3, 0,
                "brpc"), Matcher.of(4, 0,
                "neuron"))), Matcher.of(-1, 0,
                "feedback", Matcher.of(5, 0,
                "user-feedback")), Matcher.of(6, 0,
                "home"),
                Matcher.of(-1, 0,
                "main", Matcher.of(7, 0,
                "danmaku-block"), Matcher.of(8, 0,
                "favorite", Matcher.of(9, 0,
                "topic"))), Matcher.of(10, 0,
                "root"), Matcher.of(11, 0,
                "space"), Matcher.of(12, 0,
                "telecom") , Matcher.of(13, 0,
                "unicom"), Matcher.of(14, 0,
                "unicompkg"), Matcher.of(15, 0,
                "user_center"), Matcher.of(-1, 0,
                "version", Matcher.of(16, 0,
                "update")), Matcher.of(17, 0,
                "video")
            });
        }
    }

    /**
     * Table for the "action" type with 59 routes, most of them under "main". AppUpgradeAction is
     * registered here at slot 50 as well as twice in the bilibili table, so one class can appear
     * in several tables.
     */
    private static class ActionRouteTable extends UriRouteTable {

        public ActionRouteTable() {
            super("action");
        }

        /**
         * Only assigns the inherited fields targets, paths and matcher.children. Because it writes
         * matcher.children directly, matcher must already be non-null when this method runs.
         */
        @Override protected final void initRoutes() {
            // Valid indices run from 0 to 58, and the tree's final leaf, "space/module/main", must
            // carry 58. A route appended after it needs index 59 and both arrays enlarged by one.
            targets = new Class[59]; //59
            paths = new String[59];
            targets[0] = FeedbackSubmitAction.class;
            paths[0] = "bangumi/feedback/add-feedback-item/";
            targets[1] = FeedbackUploadAction.class;
            paths[1] = "bangumi/feedback/upload-feedback-file/";
            targets[2] = OpenUriAction.class;
            paths[2] = "comment2/intent-interceptor";
            targets[3] = GameCenterHomeMenuAction.class;
            paths[3] = "home/menu";
            targets[4] = AccountActions.AccessKeyAction.class;
            paths[4] = "main/account/access-key/";
            targets[5] = AccountActions.GetAvatarAction.class;
            paths[5] = "main/account/get-avatar/";
            targets[6] = AccountActions.GetBuvidAction.class;
            paths[6] = "main/account/get-buvid/";
            targets[7] = AccountActions.GetMidAction.class;
            paths[7] = "main/account/get-mid/";
            targets[8] = AccountActions.GetUnameAction.class;
            paths[8] = "main/account/get-uname/";
            targets[9] = AccountActions.GetUserInfoAction.class;
            paths[9] = "main/account/get-user-info/";
            targets[10] = AccountActions.GetUserInfoLegacyAction.class;
            paths[10] = "main/account/get-user-info-legacy/";
            targets[11] = AccountActions.IsNewVipLabelAction.class;
            paths[11] = "main/account/is-new-vip-label/";
            targets[12] = AccountActions.UpdateUserInfoAction.class;
            paths[12] = "main/account/update-user-info/";
            targets[13] = AuthorityDialogAction.class;
            paths[13] = "main/authority-dialog";
            targets[14] = PreferenceCheckAction.class;
            paths[14] = "main/bangumi-auto-play/";
            targets[15] = ThemeQueryAction.class;
            paths[15] = "main/bangumi-night-theme/";
            targets[16] = RouterActions.CommonAction.class;
            paths[16] = "main/common-params/";
            targets[17] = DownloadListHomeMenuAction.class;
            paths[17] = "main/download-list/home/menu";
            targets[18] = FloatVideoCheckAction.class;
            paths[18] = "main/float-window-permission";
            targets[19] = FloatWindowSizeIntentAction.class;
            paths[19] = "main/float-window-size";
            // Slot 20 is a target and also the parent of three deeper routes (21, 22, 23). So
            // "main/free-data-service" and "main/free-data-service/condition/check" resolve to
            // different classes.
            targets[20] = FreeDataIntentAction.class;
            paths[20] = "main/free-data-service";
            targets[21] = FreeDataConditionAction2.class;
            paths[21] = "main/free-data-service/condition/check";
            targets[22] = FreeDataUrlTransformAction2.class;
            paths[22] = "main/free-data-service/media/url/transform";
            // Worked path: main (-1) → free-data-service (20) → search (-1) → url (-1) → transform
            // ends at 23, this handler. The sibling chain through "media" ends at 22 instead, even
            // though both chains end in "url/transform".
            targets[23] = FreeDataUrlHelper.FreeDataRouteHandler.class;
            paths[23] = "main/free-data-service/search/url/transform";
            targets[24] = GetLocationAction.class;
            paths[24] = "main/get-location/";
            // "main/home" (25) is unrelated to "home/menu" (3) and
            // "main/download-list/home/menu" (17). The same segment name under a different parent
            // becomes a separate node.
            targets[25] = HomeFragment.HomeMenuAction.class;
            paths[25] = "main/home";
            targets[26] = JsBridgeActions.SaveImageAction.class;
            paths[26] = "main/js-bridge/save-image";
            targets[27] = LaunchInitAction.class;
            paths[27] = "main/launch-init/";
            targets[28] = LogoutTaskAction.LogoutTaskHandler.class;
            paths[28] = "main/logout-task";
            targets[29] = PreferenceIntAction.class;
            paths[29] = "main/obtain-download-media-source-quality/";
            // Routes 30 to 33 share a "player" grouping node with index -1. "main/player" on its
            // own therefore has no target; only its four children do.
            targets[30] = RouterActions.DownloaderAction.class;
            paths[30] = "main/player/downloader";
            targets[31] = EndPageRouteHandler.class;
            paths[31] = "main/player/endpage/";
            targets[32] = RouterActions.ReportAction.class;
            paths[32] = "main/player/report";
            targets[33] = TimerStateRouteHandler.class;
            paths[33] = "main/player/sleep-mode/";
            // Sits under a "playset" node inside "main". This is separate from
            // "main/watch-later/add" (52), which has its own "watch-later" node, and from the
            // activity table's root-level "playset/watch-later".
            targets[34] = MineFragment2.WatchLaterPlaysetAction.class;
            paths[34] = "main/playset/watch-later/";
            // Sits under "main/preference", a different node from the root-level "preference" that
            // holds slots 53 and 54.
            targets[35] = ThemePreferenceAction.class;
            paths[35] = "main/preference/theme";
            targets[36] = SetMediaQualityAction.class;
            paths[36] = "main/set-download-media-source-quality/";
            targets[37] = ShareActions.ShareContentCheckAction.class;
            paths[37] = "main/share/exist-cache/";
            targets[38] = ShareActions.ClearShareContentAction.class;
            paths[38] = "main/share/reset/";
            targets[39] = ShareActions.SetShareContentAction.class;
            paths[39] = "main/share/set-content/";
            targets[40] = ShareActions.SetShareMpcContentAction.class;
            paths[40] = "main/share/set-mpc-content/";
            targets[41] = ShareActions.SetShareContentMenuAction.class;
            paths[41] = "main/share/show/";
            targets[42] = ShareActions.SetShareMpcContentMenuAction.class;
            paths[42] = "main/share/show-mpc/";
            // The action table has two "space" nodes. This one, under "main", groups the
            // contribute routes 43 to 45, while the root-level one groups the "module" routes 55
            // to 58. The handlers here and at 56 belong to different classes,
            // SpaceContributeFragment2 and SpaceContributeFragment.
            targets[43] = SpaceContributeFragment2.ContributeRouteHandler.class;
            paths[43] = "main/space/contribute/timeline/";
            targets[44] = SpaceUgcSeasonFragment.SpaceUgcSeasonRouteHandler.class;
            paths[44] = "main/space/contribute/ugc-season/";
            targets[45] = SpaceSubmitFragment.SpaceSubmitRouter.class;
            paths[45] = "main/space/contribute/videos";
            targets[46] = PrimaryTitleSupermenuAction.class;
            paths[46] = "main/supermenu/primary-title/";
            targets[47] = NotificationSettingActions.NotificationCheckAction.class;
            paths[47] = "main/sys-setting/notification/check/";
            targets[48] = NotificationSettingActions.NotificationSettingAction.class;
            paths[48] = "main/sys-setting/notification/setting/";
            targets[49] = TeenagersModeActions.TeenagersModeStateChangeAction.class;
            paths[49] = "main/teenagersmode/state_change";
            targets[50] = AppUpgradeAction.class;
            paths[50] = "main/update/check-show/";
            targets[51] = PlaybackRangeAction.class;
            paths[51] = "main/video-cache-storage-volume/";
            targets[52] = WatchLaterRouteHandler.class;
            paths[52] = "main/watch-later/add";
            targets[53] = DownloadStoragePrefHelper.GetDownloadFragmentAction.class;
            paths[53] = "preference/get-download-fragment";
            targets[54] = PreferenceResetAction.class;
            paths[54] = "preference/reset";
            targets[55] = SpaceBangumiFragment.BangumiRouteHandler.class;
            paths[55] = "space/module/bangumi";
            targets[56] = SpaceContributeFragment.ContributeRouteHandler.class;
            paths[56] = "space/module/contribute";
            targets[57] = PlaySetFragment.PlaySetRouteHandler.class;
            paths[57] = "space/module/favorite";
            targets[58] = AuthorSpaceFragment.SpaceRouteHandler.class;
            // Last slot in the table. The leaf named "main" under "space/module" is a different
            // node from the root "main" that groups most of this table.
            paths[58] = "space/module/main";

            // The root children are "bangumi", "comment2", "home", "main", "preference" and
            // "space". Almost everything sits under "main", so a misplaced closing parenthesis
            // there silently moves later routes to the wrong depth rather than failing.
            matcher.children = Arrays.asList(new Matcher[] { Matcher.of(-1, 0,
                "bangumi", Matcher.of(-1, 0,
                "feedback", Matcher.of(0, 0,
                "add-feedback-item"), Matcher.of(1, 0,
                "upload-feedback-file"))), Matcher.of(-1, 0,
                "comment2", Matcher.of(2, 0,
                "intent-interceptor")), Matcher.of(-1, 0,
                "home", Matcher.of(3, 0,
                "menu")), Matcher.of(-1, 0,
                "main", Matcher.of(-1, 0,
                "account", Matcher.of(4, 0,
                "access-key"), Matcher.of(5, 0,
                "get-avatar"), Matcher.of(6, 0,
                "get-buvid"), Matcher.of(7, 0,
                "get-mid"), Matcher.of(8, 0,
                "get-uname"), Matcher.of(9, 0,
                "get-user-info"), Matcher.of(10, 0,
                "get-user-info-legacy"), Matcher.of(11, 0,
                "is-new-vip-label"), Matcher.of(12, 0,
                "update-user-info")), Matcher.of(13, 0,
                "authority-dialog"), Matcher.of(14, 0,
                "bangumi-auto-play"), Matcher.of(15, 0,
                "bangumi-night-theme"), Matcher.of(16, 0,
                "common-params"), Matcher.of(-1, 0,
                "download-list", Matcher.of(-1, 0,
                "home", Matcher.of(17, 0,
                "menu"))), Matcher.of(18, 0,
                "float-window-permission"), Matcher.of(19, 0,
                "float-window-size"), Matcher.of(20, 0,
                "free-data-service", Matcher.of(-1, 0,
                "condition", Matcher.of(21, 0,
                "check")) , Matcher.of(-1, 0,
                "media", Matcher.of(-1, 0,
                "url", Matcher.of(22, 0,
                "transform"))) , Matcher.of(-1, 0,
                "search", Matcher.of(-1, 0,
                "url", Matcher.of(23, 0,
                "transform")))), Matcher.of(24, 0,
                "get-location"),
                Matcher.of(25, 0,
                "home"),
                Matcher.of(-1, 0,
                "js-bridge", Matcher.of(26, 0,
                "save-image")), Matcher.of(27, 0,
                "launch-init"),
                Matcher.of(28, 0,
                "logout-task"),
                Matcher.of(29, 0,
                "obtain-download-media-source-quality"),
                Matcher.of(-1, 0,
                "player", Matcher.of(30, 0,
                "downloader"), Matcher.of(31, 0,
                "endpage"), Matcher.of(32, 0,
                "report"), Matcher.of(33, 0,
                "sleep-mode")),
                Matcher.of(-1, 0,
                "playset", Matcher.of(34, 0,
                "watch-later")), Matcher.of(-1, 0,
                "preference", Matcher.of(35, 0,
                "theme")), Matcher.of(36, 0,
                "set-download-media-source-quality"),
                Matcher.of(-1, 0,
                "share", Matcher.of(37, 0,
                "exist-cache"), Matcher.of(38, 0,
                "reset"), Matcher.of(39, 0,
                "set-content"), Matcher.of(40, 0,
                "set-mpc-content"), Matcher.of(41, 0,
                "show"), Matcher.of(42, 0,
                "show-mpc")), Matcher.of(-1, 0,
                "space", Matcher.of(-1, 0,
                "contribute", Matcher.of(43, 0,
                "timeline"), Matcher.of(44, 0,
                "ugc-season"), Matcher.of(45, 0,
                "videos"))), Matcher.of(-1, 0,
                "supermenu", Matcher.of(46, 0,
                "primary-title")), Matcher.of(-1, 0,
                "sys-setting", Matcher.of(-1, 0,
                "notification", Matcher.of(47, 0,
                "check"), Matcher.of(48, 0,
                "setting"))), Matcher.of(-1, 0,
                "teenagersmode", Matcher.of(49, 0,
                "state_change")), Matcher.of(-1, 0,
                "update", Matcher.of(50, 0,
                "check-show")), Matcher.of(51, 0,
                "video-cache-storage-volume"), Matcher.of(-1, 0,
                "watch-later", Matcher.of(52, 0,
                "add"))), Matcher.of(-1, 0,
                "preference", Matcher.of(53, 0,
                "get-download-fragment"), Matcher.of(54, 0,
                "reset")), Matcher.of(-1, 0,
                "space", Matcher.of(-1, 0,
                "module", Matcher.of(55, 0,
                "bangumi"), Matcher.of(56, 0,
                "contribute"), Matcher.of(57, 0,
                "favorite"), Matcher.of(58, 0,
                "main")))
            });
        }
    }

    /**
     * Table for the "activity" type with 13 routes. Its "feedback/user-feedback/" path is the same
     * string as slot 5 of the bilibili table but maps to a different class, so the type given to
     * tableOf decides which one a lookup reaches.
     */
    private static class ActivityRouteTable extends UriRouteTable {

        public ActivityRouteTable() {
            super("activity");
        }

        @Override protected final void initRoutes() {
            // Valid indices run from 0 to 12. As in the other tables, each number used in the tree
            // below must name a slot filled here.
            targets = new Class[13]; //13
            paths = new String[13];
            targets[0] = UserFeedbackWebActivity.class;
            paths[0] = "feedback/user-feedback/";
            targets[1] = AuthorSpaceActivity.class;
            paths[1] = "main/authorspace/";
            targets[2] = VideoDownloadListActivity.class;
            paths[2] = "main/download-list";
            targets[3] = EmoticonWebActivity.class;
            paths[3] = "main/emoticon_web";
            targets[4] = AnswerActivity.class;
            paths[4] = "main/go-to-answer";
            // "main/login/verify" (5) and "main/login-dialog/" (6) are separate siblings: "login"
            // is a grouping node with index -1, while "login-dialog" is itself a leaf.
            targets[5] = AccountVerifyWebActivity.class;
            paths[5] = "main/login/verify";
            targets[6] = PlayerLoginActivity.class;
            paths[6] = "main/login-dialog/";
            targets[7] = RegisterFastWebActivity.class;
            paths[7] = "main/register/fast";
            targets[8] = SearchableSingleFragmentActivity.class;
            paths[8] = "main/searchable-single/";
            targets[9] = VipWebActivity.class;
            paths[9] = "main/vip-web/";
            // Slot 10 is a target and also the parent of "ap" (11). So "main/web" reaches
            // MWebActivity while "main/web/ap" reaches MWebAPActivity.
            targets[10] = MWebActivity.class;
            paths[10] = "main/web";
            targets[11] = MWebAPActivity.class;
            paths[11] = "main/web/ap";
            targets[12] = WatchLaterActivity.class;
            paths[12] = "playset/watch-later";

            // The root children are "feedback", "main" and "playset". Every other route is a child
            // of "main", in the same alphabetical order as the arrays, so each node's number
            // matches the slot order above.
            matcher.children = Arrays.asList(new Matcher[] { Matcher.of(-1, 0,
                "feedback", Matcher.of(0, 0,
                "user-feedback")),
                Matcher.of(-1, 0,
                "main", Matcher.of(1, 0,
                "authorspace"), Matcher.of(2, 0,
                "download-list"), Matcher.of(3, 0,
                "emoticon_web"), Matcher.of(4, 0,
                "go-to-answer"), Matcher.of(-1, 0,
                "login", Matcher.of(5, 0,
                "verify")), Matcher.of(6, 0,
                "login-dialog"), Matcher.of(-1, 0,
                "register", Matcher.of(7, 0,
                "fast")), Matcher.of(8, 0,
                "searchable-single"), Matcher.of(9, 0,
                "vip-web"), Matcher.of(10, 0,
                "web", Matcher.of(11, 0,
                "ap"))), Matcher.of(-1, 0,
                "playset", Matcher.of(12, 0,
                "watch-later"))
            });
        }
    }
}
