/*
 * Static helpers that pass a context and extras to the global Router: one opens the search route
 * with the keyword tagged as coming from app_space, the other resolves the video route template
 * with the avid extra.
 */
package com.bilibili.app.authorspace;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.router.Router;

public class AuthorSpaceRouter {

    public static void openSearch(Context context, String keyword) {
        String uri = "bilibili://search";
        Router.getGlobal().withContext(context)
                .withExtra("keyword", keyword)
                .withExtra("from", "app_space")
                .open(Uri.parse(uri));
    }

    public static void openVideo(Context context, long aid) {
        String uri = "bilibili://video/:avid/";
        Router.getGlobal().withContext(context)
                .withExtra("avid", aid)
                .withExtra("jumpFrom", "")
                .getInstance(uri);
    }
}
