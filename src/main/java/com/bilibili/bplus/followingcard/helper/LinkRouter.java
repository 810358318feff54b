/*
 * Routes a link string to a screen: text that starts with vc, cv, av or au followed by digits, in
 * any letter case, opens a clip, an article, a video or an audio web page for that number, and
 * anything else goes to a URI opener. Each prefix is tried in turn and the first match returns, so
 * only one target is ever opened.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.player.CardRouter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkRouter {
    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The ^ anchor fixes only the start, so find() also accepts trailing text: "vc12abc" opens
        // clip 12.
        Matcher matcher = compileMatcher(url, "^vc(\\d+)");
        if (matcher.find()) {
            CardRouter.openClipVideo(context, toInt(matcher.group(1)), false);
            return;
        }
        matcher = compileMatcher(url, "^cv(\\d+)");
        if (matcher.find()) {
            CardRouter.openArticle(context, toLong(matcher.group(1)), false);
            return;
        }
        matcher = compileMatcher(url, "^av(\\d+)");
        if (matcher.find()) {
            CardRouter.openVideo(context, toInt(matcher.group(1)), false, false);
            return;
        }
        matcher = compileMatcher(url, "^au(\\d+)");
        if (matcher.find()) {
            openUri(context, "m.bilibili.com/audio/au" + matcher.group(1));
            return;
        }
        openUri(context, url);
    }

    private static Matcher compileMatcher(String url, String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(url);
    }

    private static void openUri(Context context, String url) {
        Uri urlUri = Uri.parse(url);
        if (TextUtils.isEmpty(urlUri.getScheme())) {
            CardRouter.openUriBiliOnly(context, "https://" + urlUri.toString(), 0);
        } else {
            CardRouter.openUriBiliOnly(context, urlUri.toString(), 0);
        }
    }

    /**
     * Digits that overflow int, such as 3000000000, throw NumberFormatException and yield 0, as
     * does any other unparsable text.
     */
    private static int toInt(String income) {
        int result = 0;
        try {
            result = Integer.valueOf(income);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    private static long toLong(String income) {
        long result = 0;
        try {
            result = Long.valueOf(income);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
