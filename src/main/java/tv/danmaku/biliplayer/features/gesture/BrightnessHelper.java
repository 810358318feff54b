/*
 * Reads the system brightness setting as a fraction and writes a brightness override for one
 * activity window.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import app.player.ErrorLogger2;

/**
 * helper for brightness settings
 */

public class BrightnessHelper {

    /**
     * Return value [0-1.0], Or -1 if can not get brightness of arg activity
     */
    public static float getBrightness(Activity activity) {
        float brightness = -1f;

        ContentResolver resolver = activity.getContentResolver();
        try
        {
            // get current brightness
            int currentBrightness = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
            // The setting uses a 0–255 scale, so 128 gives about 0.502. A missing setting yields
            // -1/255, just below zero, not -1.
            brightness = currentBrightness / 255f;
        }
        catch(Exception e)
        {
            ErrorLogger2.logError(e);
        }

        return brightness;
    }

    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamping to at least 0.01 keeps level 0 from blanking the screen. It also stops a
        // negative value from reaching screenBrightness, where negative means no override.
        lp.screenBrightness = Math.max(brightness, 0.01f);
        activity.getWindow().setAttributes(lp);
    }
}
