package tv.danmaku.bili.ui.video;

import android.net.Uri;
import android.text.TextUtils;

public class VideoUrlUtils {

    // falls back to 6 when the value is missing or not a positive number
    public static String validOrDefault(String from) {
        if (TextUtils.isEmpty(from) || !TextUtils.isDigitsOnly(from) || (Integer.parseInt(from) <= 0)) {
            return String.valueOf(6);
        } else {
            return from;
        }
    }

    // falls back to 6 when the value is missing or not a positive number
    public static int parseOrDefault(String from) {
        int ret = 6;
        if (!TextUtils.isEmpty(from) && TextUtils.isDigitsOnly(from) && (Integer.parseInt(from) > 0)) {
            ret = Integer.parseInt(from);
        }
        return ret;
    }

    public static String appendJumpFrom(String url, int jumpFrom) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url).buildUpon().
                    appendQueryParameter("jumpFrom", String.valueOf(jumpFrom)).build();
            if (uri != null) {
                return uri.toString();
            }

        }

        return null;
    }
}
