package tv.danmaku.bili.ui.author;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * The space pages' events, each sent with whether the viewer's state holds (1) or not (2): signed in,
 * following, or in his own space, as the page asks.
 */
public final class SpaceStatsReporter {

    public static void reportStatus(boolean status, String event) {
        InfoEyesManager.reportDeprecatedStatic(event, new String[]{"status", status ? "1" : "2"});
    }

    /** The event, with whether the viewer owns the space of mid. */
    public static void reportOwnerStatus(Context context, long mid, String event) {
        reportStatus(context != null && BiliAccount.getInstance(context).getMid() == mid, event);
    }
}
