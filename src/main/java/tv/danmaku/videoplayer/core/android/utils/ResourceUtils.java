/*
 * Reads integer resources and converts dp to pixels, falling back when the Context has no
 * Resources.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 用于统一管理资源文件的读取
 */
@Deprecated
public class ResourceUtils {
	
	public static int getIntResource(Context context, int id, int defaultVal) {
		Resources res = context.getResources();
		if (res != null) {
			return res.getInteger(id);
		}
		return defaultVal;
	}
	
	public static float dpToPixels(Context context, float dp) {
		Resources r = context.getResources();
		if (r != null) {
            float scaledDensity = r.getDisplayMetrics().density;
            // For example 10dp at density 2.0 gives 20 pixels; with no Resources the dp value is
            // returned unchanged.
            float pixels = dp * scaledDensity;
            return pixels;
		}
		return dp;
	}
	
}
