/*
 * Static readers that pull the title, the action text and the bold flag out of a toast's extras,
 * using the same key strings PlayerToastFactory writes them under.
 */
package tv.danmaku.biliplayer.features.toast2;

import android.support.annotation.NonNull;

public class ToastExtras {

    public static String getTitle(@NonNull PlayerToast toast) {
        final String key = "extra_title";
        return toast.getExtraString(key);
    }

    public static String getActionText(@NonNull PlayerToast toast) {
        final String key = "extra_action_text";
        return toast.getExtraString(key);
    }

    public static boolean isTitleBold(@NonNull PlayerToast toast, boolean defaultValue) {
        final String key = "extra_title_bold";
        return toast.getExtraBooleanValue(key, defaultValue);
    }
}
