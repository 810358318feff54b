/*
 * Converts dp to pixels, scales values by screen density and reads screen size. Each method
 * catches resource errors, logs them and returns a fallback: 0, the input value, or the last size
 * it read.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;

public class DimensionUtils3 {
   private static int cachedScreenWidth;
   private static int cachedScreenHeight;

   public static int dpToPx(float dp) {
      try {
         Context context = BiliContext.application();
         if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at
            // density 2.75 gives 27.5 + 0.5 = 28px. With no application context the method returns
            // 0.
            return (int)(dp * density + 0.5F);
         }
      } catch (Exception e) {
         BLog.e(e.getMessage());
      }

      return 0;
   }

   public static int dpToPxWithContext(@NonNull Context context, float dp) {
      try {
         float density = context.getResources().getDisplayMetrics().density;
         return (int)(dp * density + 0.5F);
      } catch (Exception e) {
         BLog.e(e.getMessage());
         return 0;
      }
   }

   /**
    * Only a positive width updates the shared cache. On a failure, including a null context, the
    * last good width is returned, or 0 if none has been read yet. getScreenHeight behaves the same
    * way for height.
    */
   public static int getScreenWidth(Context context) {
      try {
         int width = context.getResources().getDisplayMetrics().widthPixels;
         if (width > 0) {
            cachedScreenWidth = width;
         }
      } catch (Exception e) {
         BLog.w(e.getMessage());
      }

      return cachedScreenWidth;
   }

   public static int getScreenHeight(Context context) {
      try {
         int height = context.getResources().getDisplayMetrics().heightPixels;
         if (height > 0) {
            cachedScreenHeight = height;
         }
      } catch (Exception e) {
         BLog.w(e.getMessage());
      }

      return cachedScreenHeight;
   }

   public static int scaleByDpi(@NonNull Context context, int value) {
      try {
         float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
         // Scales relative to 320 dpi and truncates the result. For example, value 100 at 480 dpi
         // gives 100 × 1.5 = 150, and at 320 dpi it stays 100.
         return (int)((float)value * (densityDpi / 320.0F));
      } catch (Exception e) {
         BLog.e(e.getMessage());
         return value;
      }
   }
}
