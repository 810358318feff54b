/*
 * Reads a long from an Intent's extras and accepts any numeric or string form. Every miss falls
 * back to the caller's default.
 */
package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.danmaku.android.util.StringParseUtils;

/**
 * Android [Bundle] reader wrapper.
 *
 */
public class ExtrasReader {

  public static long getLongExtra(@Nullable Intent intent, String key, long defValue) {
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        return getLongValue(extras, key, defValue);
      }
    }
    return defValue;
  }


  /**
   * The checks run from most specific to least. A Double such as 3.9 reaches the Number branch and
   * becomes 3. A missing key yields null and a Boolean matches no branch, so both return defValue.
   */
  public static long getLongValue(@NonNull Bundle extras, String key, long defValue) {
    Object value = extras.get(key);
    if (value instanceof Long) {
      return (Long) value;
    } else if (value instanceof Integer) {
      return ((Integer) value).longValue();
    } else if (value instanceof Number) {
      return ((Number) value).longValue();
    } else if (value instanceof String) {
      // Strings are parsed by StringParseUtils, with defValue handed over as its fallback.
      return StringParseUtils.parseLongOrDefault((CharSequence) value, defValue);
    }
    return defValue;
  }
}
