package app.player;

import android.content.Context;

import com.bilibili.lib.foundation.Foundation;

/**
 * The channel the installed package was built for, as the reports name it.
 */
public final class InfoEyesUtils {

    private InfoEyesUtils() {
    }

    public static String getPackageChannel(Context context) {
        return Foundation.obtain().getAppInfo().getChannel();
    }
}
