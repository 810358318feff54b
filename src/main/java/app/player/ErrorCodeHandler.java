/*
 * Recognises authority error codes and routes to the global authority dialog, carrying the code
 * and message as extras.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Router;

public class ErrorCodeHandler {
    /**
     * Returns true only for 61001 and 61002; PlaySetAdapter.unfavorite uses this to choose between
     * the dialog and a toast.
     */
    public static boolean isAuthorityError(int code) {
        return code == 61001 || code == 61002;
    }

    public static void showAuthorityDialog(@NonNull Activity activity, int errorCode, @NonNull String errorMsg) {
        Router.getGlobal().withContext(activity)
                .withExtra("errorCode", errorCode)
                .withExtra("errorMsg", errorMsg)
                .open("action://main/authority-dialog");
    }
}
