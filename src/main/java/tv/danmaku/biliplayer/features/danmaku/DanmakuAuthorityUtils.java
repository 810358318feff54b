/*
 * Treats exactly two danmaku error codes as authority errors and opens an authority dialog through
 * the global router, passing the code and message as extras.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class DanmakuAuthorityUtils {

    public static boolean isAuthorityError(int errorCode) {
        return errorCode == 61001 || errorCode == 61002;
    }

    public static void showAuthorityDialog(Context context, int errorCode, String errorMsg) {
        Router.getGlobal().withContext(context).withExtra("errorCode", errorCode)
                .withExtra("errorMsg", errorMsg).open("action://main/authority-dialog");
    }
}
