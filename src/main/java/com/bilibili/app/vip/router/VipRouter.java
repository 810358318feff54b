/*
 * Wraps the global Router so callers can open the VIP web page or the login screen by route.
 */
package com.bilibili.app.vip.router;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class VipRouter {

    public static void openVipWeb(Context context, String url) {
        // The target page URL travels to the web activity as the "uri" extra.
        Router.getGlobal().withContext(context).withExtra("uri", url).open("activity://main/vip-web/");
    }

    public static void openLogin(Context context , int reqCode) {
        // The request code makes the login result come back through the caller's onActivityResult.
        Router.getGlobal().withContext(context).withRequestCode(reqCode).open("activity://main/login/");
    }

}
