/*
 * Converts dp values to whole pixels using the application's display metrics, truncating the float
 * result toward zero, so 1.5 px becomes 1.
 */
package app.player;

import android.util.TypedValue;

import com.bilibili.base.BiliContext;

public class DimensionUtils {
	public static int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BiliContext.getApplication().getApplicationContext().getResources().getDisplayMetrics());
	}
}
