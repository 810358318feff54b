/*
 * Reports whether the device is a particular vendor's device. It compares Build.MANUFACTURER
 * case-insensitively and checks that the lowercased Build.MODEL contains a fixed substring,
 * returning false when either value is empty.
 */
package app.player;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class FlymeDetector {

    /**
     * Matches, ignoring case, the text "Flyme OS " followed by one character from the set 4, 5 or
     * |.
     */
    private static final Pattern flymeVersionPattern = Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE);


    public static boolean isFlymeDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)) {
            return false;
        }
        return manufacturer.equalsIgnoreCase("") && model.toLowerCase().contains("");
    }
}
