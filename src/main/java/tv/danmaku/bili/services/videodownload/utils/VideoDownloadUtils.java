package tv.danmaku.bili.services.videodownload.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.app.preferences.PreferenceHelper;

/** The download sheet's storage and source checks. */
public class VideoDownloadUtils {

    /** The storage that downloads go to: the settings' valid download storage (1 primary, 2 secondary, 3 a chosen folder). */
    public static int getDefaultStorage(Context context) {
        return PreferenceHelper.DownloadSettings.getValidDownloadStorage(context);
    }

    /** Whether a page of this source (a page's "from") is the app's own upload, which downloads. */
    public static boolean isDownloadable(String from) {
        return TextUtils.equals(from, "vupload");
    }
}
