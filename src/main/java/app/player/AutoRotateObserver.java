/*
 * Watches the system auto-rotate setting and reports each change to one listener as an on or off
 * callback. The caller passes a Handler that receives the change callbacks, calls registerObserver
 * to start watching the accelerometer-rotation setting, and calls unregisterObserver to stop. On
 * each change, onChange reads the current value again through the static isAutoRotateEnabled
 * instead of relying on the notification, and does nothing while no listener is set.
 */
package app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class AutoRotateObserver extends ContentObserver {

    private Context context;
    private ContentResolver contentResolver;
    private AutoRotateListener listener;

    public AutoRotateObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        contentResolver = this.context.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A change that arrives before setListener is called, or after the listener is cleared
        // with null, is dropped.
        if (listener != null) {
            if (isAutoRotateEnabled(context)) {
                listener.onAutoRotateOn();
            } else {
                listener.onAutoRotateOff();
            }
        }
    }

    /**
     * Reads the setting anew on each call. Any nonzero value counts as enabled; a missing setting
     * is reported and treated as off.
     */
    public static boolean isAutoRotateEnabled(Context mContext) {
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION) != 0;
        } catch (Settings.SettingNotFoundException e) {
            ErrorLogger2.report(e);
        }
        return false;
    }

    public void registerObserver() {
        // The false argument means only this exact setting URI triggers onChange, not URIs below
        // it.
        contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
    }

    public void unregisterObserver() {
        contentResolver.unregisterContentObserver(this);
    }

    public void setListener(AutoRotateListener listener) {
        this.listener = listener;
    }

    public interface AutoRotateListener {
        void onAutoRotateOn();

        void onAutoRotateOff();
    }
}
