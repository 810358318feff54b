package com.bilibili.bplus.im.router;

import android.content.Context;

import com.bilibili.lib.router.Router;

/** The IM pages' ways out to the app's other pages, through the router. */
public class RouteLauncher {

    /** The account's bind-phone page (the caller's flag isn't read by that page). */
    public static void openPassport(Context context, boolean fromIm) {
        Router.getGlobal().withContext(context).open("action://main/bind-phone");
    }
}
