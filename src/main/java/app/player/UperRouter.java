/*
 * Sends uper init and clear actions through the global router, and asks it whether the creative
 * entry is shown.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class UperRouter {

    public static void initUper(Context context) {
        Router.getGlobal().withContext(context)
                .open("action://uper/init/");
    }

    public static void clearUper(Context context) {
        Router.getGlobal().withContext(context)
                .open("action://uper/clear/");
    }

    /**
     * Any exception, including a null or non-boolean route result failing the unboxing cast,
     * leaves the result false.
     */
    public static boolean isCreativeShown(Context context) {
        boolean result = false;
        try {
            result = (boolean) Router.getGlobal().withContext(context)
                    .open("action://uper/showcreative/");
        } catch (Exception e) {

        }
        return result;
    }

}
