/*
 * Reports whether Build.MANUFACTURER names a given brand, compared case-insensitively, treating an
 * empty or null manufacturer as no match.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.os.Build;
import android.text.TextUtils;

public class PhoneBrand {
    public static boolean isMeizu() {
        String phoneBrand = Build.MANUFACTURER;
        return !(TextUtils.isEmpty(phoneBrand)) && phoneBrand.equalsIgnoreCase("meizu");
    }

    public static boolean isOppo() {
        String phoneBrand = Build.MANUFACTURER;
        return !(TextUtils.isEmpty(phoneBrand)) && phoneBrand.equalsIgnoreCase("oppo");
    }
}
