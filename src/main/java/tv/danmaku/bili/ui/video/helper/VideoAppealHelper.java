package tv.danmaku.bili.ui.video.helper;

import android.content.Context;
import android.net.Uri;

import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/** The site's appeal (report) page for a video, for a signed-in viewer; else the sign-in screen. */
public final class VideoAppealHelper {
    private VideoAppealHelper() {
    }

    public static void openAppeal(Context context, BiliVideoDetail detail) {
        if (context == null || detail == null || !LoginNavigator.checkLogin(context)) {
            return;
        }
        BiliRouter.openUrl(context, Uri.parse("https://www.video.example").buildUpon().appendPath("appeal")
                .appendQueryParameter("aid", String.valueOf(detail.mAvid)).build().toString());
    }
}
