package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;

/**
 * The pictures (by URL) that the live and following pages' loading and error views show: the app's
 * own pictures as res:// URLs, which need the app's package, so the live start fills them in (or
 * the first page that reads them, when the app runs without the live start).
 */
public final class ImageUrls2 {
    /** Sign in to see the followed uppers' videos. */
    public static String badge3;
    /** Sign in to see the messages. */
    public static String badge4;
    /** Nothing here. */
    public static String badge5;
    public static String streamingCuttedIcon;
    public static String roomLockedIcon;

    static {
        if (BiliContext.getApplication() != null) {
            initImageUrls(BiliContext.getApplication());
        }
    }

    private ImageUrls2() {
    }

    public static void initImageUrls(Context context) {
        badge3 = resourceUrl(context, R.drawable.img_live_tips_login);
        badge4 = badge3;
        badge5 = resourceUrl(context, R.drawable.img_live_tips_empty);
        streamingCuttedIcon = resourceUrl(context, R.drawable.img_live_stream_cut);
        roomLockedIcon = resourceUrl(context, R.drawable.img_live_room_locked);
    }

    private static String resourceUrl(Context context, int id) {
        return "res://" + context.getPackageName() + "/" + id;
    }
}
