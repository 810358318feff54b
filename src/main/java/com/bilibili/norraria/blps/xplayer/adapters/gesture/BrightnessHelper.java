/*
 * Reads the system brightness setting as a fraction of 255 and writes a brightness override to the
 * activity window only, not to the system setting.
 */
package com.bilibili.norraria.blps.xplayer.adapters.gesture;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import tv.danmaku.android.util.LegacyLogger;

public class BrightnessHelper {

	public static float getScreenBrightness(Activity act) {

		float result = -1.0F;
		ContentResolver cr = act.getContentResolver();
		try {

			int i = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1);

			// If the setting is missing, -1 / 255 gives a slightly negative value that callers
			// must handle.
			result = i / 255.0F;
		}
		catch (Exception e) {
			LegacyLogger.logThrowable(e);
		}

		return result;
	}

	public static void setScreenBrightness(Activity act, float val) {

		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Level 0 maps to 0.01 here, so the window is never set fully dark.
		lp.screenBrightness = Math.max(val, 0.01F);

		act.getWindow().setAttributes(lp);
	}
}
