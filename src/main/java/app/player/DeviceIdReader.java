package app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's own ids that a buvid may be made from: its serial number and its Android id.
 */
public final class DeviceIdReader {

    private DeviceIdReader() {
    }

    @SuppressLint("HardwareIds")
    public static String getSn(Context context) {
        return Build.SERIAL;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
