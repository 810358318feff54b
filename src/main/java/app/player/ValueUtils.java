/*
 * Static helpers for layout sizing, template expression detection, loose type conversion and color
 * parsing. The sizing methods read the density and width stored by setScreenMetrics(), and both
 * stay zero until it runs.
 */
package app.player;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;

public class ValueUtils {

  private static float density;
  private static int screenWidth;

  private static int baseWidth = 750;

  public static void setScreenMetrics(float scaledDensity, int width) {
    density = scaledDensity;
    screenWidth = width;
  }

  /**
   * 根据屏幕宽度等比缩放效果图参数值
   *
   * @param size 效果图的值
   * @return 实际屏幕的值
   */
  public static int scaleToScreen(double size) {
    // Rounds half up for positive sizes: size 375 on a 1080-wide screen gives 375*1080/750 = 540,
    // and adding 0.5 then truncating gives 540.
    return (int) ((size * screenWidth) / baseWidth + 0.5);
  }

  /**
   * 功能:根据手机的分辨率从dip(像素) 的单位转成为px（像素）
   */
  public static int dipToPx(double dipValue) {
    double scale;
    // A negative density falls back to 1, but zero is kept, so every result is 0 before
    // setScreenMetrics() runs.
    if (density < 0) {
      scale = 1.0F;
    } else {
      scale = density;
    }

    double retValue;

    if (dipValue >= 0) {
      retValue = scale * dipValue + 0.5;
      return (int) retValue;
    }

    // Negative inputs are mirrored so rounding is symmetric: density 2 and -1.3 give 2.6+0.5 =
    // 3.1, which truncates to 3 and is returned as -3.
    retValue = scale * (-dipValue) + 0.5;
    return -(int) retValue;
  }

  private static final LruCache<String, Integer> colorCache = new LruCache<>(100);

  public static boolean isExpression(String value) {
    return isDollarExpression(value) || isAtExpression(value) || isHashExpression(value);
  }

  /**
   * Needs at least three characters, so "${}" already matches, and the content between the braces
   * is not checked.
   */
  public static boolean isDollarExpression(String value) {
    if (value == null || value.length() < 3) {
      return false;
    }

    int index = value.length();
    return (value.charAt(0) == '$' && value.charAt(1) == '{' && value.charAt(index - 1) == '}');
  }

  public static boolean isAtExpression(String value) {
    if (value == null || value.length() < 3) {
      return false;
    }

    int index = value.length();
    return (value.charAt(0) == '@' && value.charAt(1) == '{' && value.charAt(index - 1) == '}');
  }

  /**
   * Two characters suffice, so "##" matches. A color like "#FF0000" does not match because it
   * lacks the closing '#'.
   */
  public static boolean isHashExpression(String value) {
    if (value == null || value.length() < 2) {
      return false;
    }

    int index = value.length();
    return (value.charAt(0) == '#' && value.charAt(index - 1) == '#');
  }

  public static Boolean asBoolean(Object obj) {
    if (obj instanceof Boolean) {
      return (Boolean) obj;
    }

    if (obj instanceof String) {
      String str = (String) obj;
      if ("true".equalsIgnoreCase(str)) {
        return true;
      }
      if ("false".equalsIgnoreCase(str)) {
        return false;
      }
    }

    return null;
  }

  public static Float asFloat(Object obj) {
    if (obj instanceof Float) {
      return (Float) obj;
    }
    if (obj instanceof Double) {
      return ((Double) obj).floatValue();
    }
    if (obj instanceof Number) {
      return ((Number) obj).floatValue();
    }
    if (obj instanceof String) {
      try {
        return Float.valueOf((String) obj);
      } catch (NumberFormatException ignore) {
      }
    }

    return null;
  }

  public static Integer asInteger(Object obj) {
    if (obj instanceof Integer) {
      return (Integer) obj;
    }
    if (obj instanceof Number) {
      return ((Number) obj).intValue();
    }
    if (obj instanceof String) {
      try {
        // Parsed as a double and truncated toward zero, so "3.9" becomes 3 and "-3.9" becomes -3.
        return (int) Double.parseDouble((String) obj);
      } catch (NumberFormatException ignore) {
      }
    }

    return null;
  }

  public static String asString(Object obj) {
    if (obj instanceof String) {
      return (String) obj;
    }
    return obj != null ? String.valueOf(obj) : null;
  }

  public static int parseColorOrInt(String style) {
    int color = 0;
    if (!TextUtils.isEmpty(style)) {
      try {
        // Only colors parsed by Color.parseColor are cached, and the cache holds at most 100
        // entries. Plain decimal strings are parsed again on every call.
        Integer color1 = colorCache.get(style);
        if (color1 != null) {
          color = color1;
        } else {
          try {// for decimal number
            color = Integer.parseInt(style);
          } catch (NumberFormatException e) {// for color format as #AARRGGBB
            color = Color.parseColor(style);
            colorCache.put(style, color);
          }
        }
      } catch (Exception ignore) {
      }
    }
    // Stays 0 for null or empty input and for any parse failure, such as an unknown color name.
    return color;
  }


}
