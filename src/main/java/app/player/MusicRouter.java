/*
 * Registers the music module's page routes and offers static helpers that start activities or
 * actions through the shared router. init must run before open, openWithSpmid or resolveIntent,
 * because those methods use the static router adapter that init creates. parseRouteParams turns an
 * incoming intent into a bundle of numeric ids, with defaults for anything missing or unparsable.
 * The login helpers share one check that either returns true or opens the login page with a
 * request code.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.context.RouterAdapter;

import java.util.List;

/**
 * 音频页面路由
 **/
public class MusicRouter {

    /**
     * Stays null until init runs, and the open and resolve helpers below use it without a null
     * check.
     */
    public static RouterAdapter router;

    /**
     * Routes have to be added to the route table before the adapter is built over that table and
     * started asynchronously with the given platform.
     */
    public static void init(@Nullable String platform) {
        // Called with true, so every route below that receives needLogin gets true, while the
        // others pass false explicitly.
        registerFragments(true);
        router = new RouterAdapter(MusicContext.ensureTracker().getRouteTable(),
                MusicContext.ensureTracker(), "music");
        // The platform value may be null, as the annotation allows.
        router.routeAsync(Router.getGlobal(), platform);
    }

    private static void registerFragments(boolean needLogin) {
        // Each pair maps a path pattern to a fragment class name and a flag, all under one default
        // host activity; patterns in braces, such as {songId}, take a path segment.
        MusicContext.ensureTracker().getRouteTable().setDefaultHost("com.bilibili.music.app.context.MusicFragmentLoaderActivity").addPendingRoutes(
                Pair.create("music/home",
                        new HybridRoute("com.bilibili.music.app.ui.home.HomeContainerFragment", false)),
                Pair.create("music/detail/{songId}",
                        new HybridRoute("com.bilibili.music.app.ui.detail.SongDetailFragment", false)),
                Pair.create("music/newhome",
                        new HybridRoute("com.bilibili.music.app.ui.home.MusicHomeFragment", false)),
                Pair.create("music/menu/detail/{menuId}",
                        new HybridRoute("com.bilibili.music.app.ui.menus.detail.MenuDetailFragment", false)),
                Pair.create("music/menus/{type}",
                        new HybridRoute("com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment", false)),
                Pair.create("music/menus/missevan",
                        new HybridRoute("com.bilibili.music.app.ui.menus.menulist.MissEvanMenusFragment", false)),
                Pair.create("music/menus/bangumi",
                        new HybridRoute("com.bilibili.music.app.ui.favorite.menu.MenuOrAlbumPageFragment", false)),
                Pair.create("music/menus/favorites",
                        new HybridRoute("com.bilibili.music.app.ui.menus.MenuFavoritesFragment", needLogin)),
                Pair.create("music/categorydetail/{cateId}",
                        new HybridRoute("com.bilibili.music.app.ui.category.sub.CategorySubPageFragment",
                                false)),
                Pair.create("music/mine",
                        new HybridRoute("com.bilibili.music.app.ui.mine.MineFragment", false)),
                Pair.create("music/uper/{upmid}",
                        new HybridRoute("com.bilibili.music.app.ui.updetail.UpDetailFragment", false)),
                Pair.create("music/detail/relation/{songId}",
                        new HybridRoute("com.bilibili.music.app.ui.relationlist.RelationListFragment",
                                false)),
                Pair.create("music/search/result",
                        new HybridRoute("com.bilibili.music.app.ui.search.SearchResultFragment", false)),
                Pair.create("music/monthcardcenter",
                        new HybridRoute("com.bilibili.music.app.ui.business.VipCenterFragment", needLogin)),
                Pair.create("music/mine/setting",
                        new HybridRoute("com.bilibili.music.app.ui.settings.SettingsFragment", false)),
                Pair.create("music/commentdetail",
                        new HybridRoute("com.bilibili.music.app.ui.detail.comment.CommentShellFragment",
                                false)),
                Pair.create("music/native/songs",
                        new HybridRoute("com.bilibili.music.app.ui.download.DownloadFragment", false)),
                Pair.create("music/local/downloaded",
                        new HybridRoute("com.bilibili.music.app.ui.download.DownloadFragmentV2", false)),
                Pair.create("music/payment/pay",
                        new HybridRoute("com.bilibili.music.app.ui.business.payment.MusicPaymentFragment",
                                needLogin)),
                Pair.create("music/payment/record",
                        new HybridRoute("com.bilibili.music.app.ui.business.payment.MusicPaymentRecordFragment",
                                needLogin)),
                Pair.create("music/payment/paidsongs",
                        new HybridRoute("com.bilibili.music.app.ui.business.payment.MusicPaidListFragment",
                                needLogin)),
                Pair.create("music/minefavo",
                        new HybridRoute("com.bilibili.music.app.ui.favorite.MineFavoFragment", needLogin)),
                Pair.create("music/minefollow",
                        new HybridRoute("com.bilibili.music.app.ui.upowner.UpperFragment", needLogin)),
                Pair.create("music/createdmenu",
                        new HybridRoute("com.bilibili.music.app.ui.favorite.folder.FavoriteFolderFragment",
                                needLogin)),
                Pair.create("music/ranklist",
                        new HybridRoute("com.bilibili.music.app.ui.ranklist.RankListFragment", false)),
                Pair.create("music/contributions",
                        new HybridRoute("com.bilibili.music.app.ui.contribute.ContributionsFragment",
                                false)),
                Pair.create("music/lyrics/select",
                        new HybridRoute("com.bilibili.music.app.ui.lyrics.LyricsSelectFragment",
                                false)),
                Pair.create("music/lyrics/img",
                        new HybridRoute("com.bilibili.music.app.ui.lyrics.LyricGenerateImgFragment",
                                false)),

                Pair.create("music/playlist/manage",
                        new HybridRoute("com.bilibili.multitypeplayer.ui.edit.PlaylistEditFragment",
                                false))
        );
    }

    public static void openVideo(Context context, String aid) {
        long id;
        // An av prefix is stripped before parsing, so av123 and 123 both give 123; text that is
        // not a number throws NumberFormatException to the caller.
        if (StringUtils.startsWith(aid, "av")) {
            id = Long.parseLong(aid.substring(2));
        } else {
            id = Long.parseLong(aid);
        }

        // Opens the video through a URI-resolver action with the URI as an extra, instead of
        // starting a page directly.
        com.bilibili.lib.router.Router.getGlobal().withContext(context).withExtra("uri", "bilibili://video/" + id).launch("action://main/uri-resolver/");

    }

    /**
     * 跳转到视频播放页面
     */
    public static void openVideoPage(Context context, long avId, int page) {
        // avId 10 and page 2 give a URI ending in video/10/?page=2, which is opened with needLogin
        // set to true.
        Uri uri = Uri.parse("bilibili://video/" + avId + "/?page=" + page);
        open(context, uri, true);
    }


    public static void openCategory(Context context) {
        Router.getGlobal().withContext(context)
                .withExtra("p_tid", 3)
                .launch("activity://main/category-pager/");
    }

    /**
     * Always returns five keys: playsetId, avid and cid as longs and from_spmid and from_h5 as
     * strings, with 0 or an empty string when a value is missing or cannot be parsed.
     */
    public static Bundle parseRouteParams(Intent intent) {
        Bundle ret = new Bundle();

        String songIdStr = "";
        long songId = 0;
        String avid = "";
        long avidL = 0;
        String cid = "";
        long cidL = 0;
        String from = "";

        Bundle extras = intent.getExtras();
        Uri uri = intent.getData();
        List<String> seg = null;
        // The intent data is used only when it has a non-empty path; otherwise the URI is taken
        // from the route_uri_actual extra, so the query of a pathless data URI is never read.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            seg = uri.getPathSegments();
        } else if (extras != null) {
            String actualUri = extras.getString("route_uri_actual");
            if (actualUri != null) {
                seg = Uri.parse(actualUri).getPathSegments();
            }
            uri = actualUri != null ? Uri.parse(actualUri) : null;
        } else {
            uri = null;
        }
        if (seg != null && seg.size() > 0) {
            songIdStr = seg.get(seg.size() - 1);
            // The last path segment is the id, minus a pl prefix: pl123 gives 123, while pl alone
            // is kept and then fails to parse, leaving 0.
            if (songIdStr.startsWith("pl") && songIdStr.length() > 2) {
                songIdStr = songIdStr.substring(2);
            }
        }
        if (uri != null) {
            from = uri.getQueryParameter("from_spmid");
            avid = uri.getQueryParameter("avid");
            cid = uri.getQueryParameter("cid");
        }

        // from_h5 is read only when a URI exists, and a missing or empty value becomes an empty
        // string.
        String fromH5 = uri != null ? uri.getQueryParameter("from_h5") : "";
        if (TextUtils.isEmpty(fromH5)) {
            fromH5 = "";
        }
        if (TextUtils.isEmpty(from)) {
            from = "";
        }
        if (TextUtils.isEmpty(avid)) {
            avid = "0";
        }
        if (TextUtils.isEmpty(cid)) {
            cid = "0";
        }

        // A segment that is not a number leaves songId at 0.
        try {
            songId = Long.parseLong(songIdStr);
        } catch (NumberFormatException e) {
            // ignore
        }

        // Both values share one try block, so when avid fails to parse, cid is not parsed and both
        // stay 0; when only cid fails, avid keeps its parsed value.
        try {
            avidL = Long.parseLong(avid);
            cidL = Long.parseLong(cid);
        } catch (NumberFormatException e) {
            // ignore
        }
        ret.putLong("playsetId", songId);
        ret.putString("from_spmid", from);
        ret.putLong("avid", avidL);
        ret.putLong("cid", cidL);
        ret.putString("from_h5", fromH5);
        return ret;
    }

    public static void open(Context context, Uri uri, boolean needLogin) {
        openWithSpmid(context, uri, needLogin, null);
    }

    public static void openWithSpmid(Context context, Uri uri, boolean needLogin, String spmidFrom) {
        // Depends on init having set the router; a null intent means nothing is started.
        Intent intent = router.buildIntentWithFallback(context, uri, needLogin);
        if (intent != null) {
            if (!TextUtils.isEmpty(spmidFrom)) {
                intent.putExtra("from_spmid", spmidFrom);
            }

            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            // The activity is started only when some activity resolves the intent, which avoids
            // the exception that startActivity throws when nothing matches.
            if (infos.size() != 0) {
                context.startActivity(intent);
            }

        }
    }

    public static Intent resolveIntent(Context context, Uri uri) {
        return router.buildResolveIntent(context, uri);
    }

    /**
     * 停止浮窗视频
     *
     * @param context context
     */
    public static void stopFloatVideo(Context context) {
        Router.getGlobal().withContext(context).open("action://main/float-video/stop");
    }

    public static void stopFloatLive(Context context) {
        Router.getGlobal().withContext(context).open("action://live/float-live/stop");
    }

    /**
     * 浮窗视频是否处在打开状态
     *
     * @param context context
     * @return 是否打开
     */
    public static boolean isFloatVideoShowing(Context context) {
        Object invoke = Router.getGlobal().withContext(context)
                .open("action://main/float-video/is-showing");
        // A null answer from the action counts as not showing; any other result is cast to
        // boolean.
        return invoke == null ? false : (boolean) invoke;
    }

    public static boolean isFloatLiveShown(Context context) {
        Object invoke =
                Router.getGlobal().withContext(context).open(
                        "action://live/float-live/is-shown");
        return invoke == null ? false : (boolean) invoke;
    }

    /**
     * 打开歌单详情页面申诉二级页面
     */
    public static void openAppeal(Context context, long playlistId) {
        // A logged-in user opens the appeal page, with the playlist id as a query parameter,
        // through open with needLogin set to true; anyone else goes to login with request code -1.
        if (isLoggedIn(context)) {
            MusicRouter.open(context, new Uri.Builder().scheme("https").authority("www.bilibili.com")
                    .appendPath("appeal")
                    .appendQueryParameter("playlistId", String.valueOf(playlistId)).build(), true);
        } else {
            openLogin(context, -1);
        }
    }

    /**
     * 打开答题页面
     *
     * @param context     activity
     * @param requestCode 答题后返回的状态码
     */
    public static void goToAnswer(Context context, int requestCode) {
        com.bilibili.lib.router.Router.getGlobal().withContext(context).withRequestCode(requestCode).launch("activity://main/go-to-answer");
    }


    public static void openAuthorSpace(Context context, Long mid, String name) {
        Bundle bundle = new Bundle();
        bundle.putLong("mid",mid);
        bundle.putString("name",name);
        com.bilibili.lib.router.Router.getGlobal().withContext(context).withExtras(bundle).launch("activity://main/authorspace/");
    }

    public static boolean isLoggedIn(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /**
     * Returns true only when logged in; otherwise it opens login with request code -1 and returns
     * false, so the caller should stop its action.
     */
    public static boolean checkLoginOrRedirect(Context context) {
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            return true;
        } else {
            openLogin(context, -1);
            return false;
        }
    }

    /**
     * Same check, but the login page is opened with the caller's request code so that the result
     * can be matched when it returns.
     */
    public static boolean checkLogin(Context context, int requestCode) {
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            return true;
        } else {
            openLogin(context, requestCode);
            return false;
        }
    }

    /**
     * Passes the request code through unchanged; the helpers above use -1 when they need no
     * result.
     */
    public static void openLogin(Context context, int requestCode) {
        com.bilibili.lib.router.Router.getGlobal().withContext(context).withRequestCode(requestCode).launch("activity://main/login/");
    }
}
