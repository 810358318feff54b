package tv.danmaku.bili.ui.video.helper;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.router.RouterHelper;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * The video detail page's sign-in gate: an action that needs an account runs when one is signed
 * in, and otherwise opens the sign-in screen instead.
 */
public class LoginNavigator {
    public static boolean isLoggedIn(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /** True when signed in; otherwise the sign-in screen opens and the action stops. */
    public static boolean checkLogin(Context context) {
        if (isLoggedIn(context)) {
            return true;
        }
        openLogin(context);
        return false;
    }

    public static void openLogin(Context context) {
        Router.getGlobal().withContext(context).open("activity://main/login/");
    }

    /** The season's page; an episode id of 0 or less leaves the episode to the page. */
    public static void openBangumi(Context context, String seasonId, int intentFrom, long episodeId, String fromSpmid) {
        RouterHelper.openSeason(context, seasonId, episodeId > 0 ? String.valueOf(episodeId) : null, intentFrom, fromSpmid);
    }

    /** The song's page (bilibili://music/detail/:id); no audio opens nothing. */
    public static void openAudio(Context context, BiliVideoDetail.Audio audio) {
        if (audio != null) {
            Router.getGlobal().withContext(context).open("bilibili://music/detail/" + audio.songId);
        }
    }

    /** Opens a link (a web page or an app route). */
    public static void openUrl(Context context, String url) {
        BiliRouter.openUrl(context, url);
    }

    /** The video's detail was shown on the page (from: the page's source kind, spmid: the page's id). */
    public static void reportDetailShown(Context context, BiliVideoDetail detail, int from, String spmid) {
        InfoEyesManager.getInstance().report(false, "000225", "video_detail_show", String.valueOf(detail.mAvid),
                String.valueOf(from), spmid);
    }

    /** The video's detail was shown again after a change (a like, a coin, a follow). */
    public static void reportDetailRefresh(BiliVideoDetail detail) {
        InfoEyesManager.getInstance().report(false, "000225", "video_detail_refresh", String.valueOf(detail.mAvid));
    }
}
