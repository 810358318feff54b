/*
 * Shows a dash in place of a null or empty string.
 */
package app.player;

import android.text.TextUtils;

public class TextPlaceholders {
    public static String dashIfEmpty(String value) {
        return TextUtils.isEmpty(value) ? "-" : value;
    }
}
