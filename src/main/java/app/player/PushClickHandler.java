/*
 * Turns a clicked push message into an Activity launch. openPushTarget asks buildPushIntent for an
 * intent aimed at the deep-link handler activity, with links in the short custom scheme rewritten
 * by PushUriResolver. If anything throws, it opens the main activity instead. buildPushIntent
 * never returns null, because invalid messages and parse errors both lead to the root deep link.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.push.PushResult;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.ui.intent.IntentHandlerActivity;

class PushClickHandler {

    static void openPushTarget(Context appContext, @NonNull PushResult pushResult) {
        try {
            Intent intent = buildPushIntent(appContext, pushResult);
            // NEW_TASK lets startActivity work from a non-Activity context such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception ignored) {
            // CLEAR_TOP brings an existing main activity to the front instead of stacking another
            // copy.
            Intent intent = new Intent(appContext, MainActivityV2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            appContext.startActivity(intent);
        }
    }

    @NonNull
    private static Intent buildPushIntent(Context appContext, PushResult pushResult) {
        Intent intent = null;

        try {
            if (pushResult.isValid()) {
                Uri uri = PushUriResolver.resolveUri(Uri.parse(pushResult.getUrl()));
                intent = new Intent(appContext, IntentHandlerActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);

            } else {
                BLog.e("BPushNotificationBehavior", "invalid push click message");
            }
        } catch (Exception e) {
            BLog.e("MessageReceiver", "error on msg receive", e);
        }

        // Reached when the message is invalid or building the intent threw; the root deep link
        // keeps the result non-null.
        if (intent == null) {
            intent = new Intent(appContext, IntentHandlerActivity.class);
            intent.setData(Uri.parse("bilibili://root"));
        }
        return intent;
    }

    private static class PushUriResolver {

        /**
         * Returns the rewritten Uri when one applies, otherwise the original unchanged.
         */
        private static Uri resolveUri(Uri uri) {
            Uri result = convertBiliLink(uri);
            if (result != null) {
                return result;
            }
            return uri;
        }

        private static Uri convertBiliLink(Uri uri) {
            Uri result = null;
            // The scheme and the type parameter are matched case-insensitively; a matching type
            // whose id is empty leaves the result null.
            if ("bili".equalsIgnoreCase(uri.getScheme())) {
                String type = uri.getQueryParameter("type");
                if ("bilivideo".equalsIgnoreCase(type)) {
                    String avid = uri.getQueryParameter("avid");
                    if (!TextUtils.isEmpty(avid)) {
                        // Example: type bilivideo with avid 123 becomes a video deep link whose
                        // path ends in 123.
                        result = Uri.parse(String.format("bilibili://video/%s", avid));
                    }
                } else if ("season".equalsIgnoreCase(type)) {
                    String seasonId = uri.getQueryParameter("season_id");
                    if (!TextUtils.isEmpty(seasonId)) {
                        result = Uri.parse(String.format("http://www.bilibili.com/bangumi/play/ss%s", seasonId));
                    }
                } else if ("weblink".equalsIgnoreCase(type)) {
                    // The url parameter becomes the whole target, while the other types place an
                    // id into a fixed template.
                    String webLink = Uri.decode(uri.getQueryParameter("url"));
                    if (!TextUtils.isEmpty(webLink)) {
                        result = Uri.parse(webLink);
                    }
                } else if ("norraria".equalsIgnoreCase(type)) {
                    String roomId = uri.getQueryParameter("roomid");
                    if (!TextUtils.isEmpty(roomId)) {
                        // Live room links also carry a fixed extra_jump_from value.
                        result = Uri.parse(String.format("bilibili://live/%s?extra_jump_from=27006", roomId));
                    }

                }
            } else if ("season".equalsIgnoreCase(uri.getQueryParameter("type"))) {
                // Any other scheme is rewritten only for type season, using the same page template
                // as the custom-scheme case.
                String seasonId = uri.getQueryParameter("season_id");
                if (!TextUtils.isEmpty(seasonId)) {
                    result = Uri.parse(String.format("http://www.bilibili.com/bangumi/play/ss%s", seasonId));
                }
            }
            return result;
        }
    }

}
