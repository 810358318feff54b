/*
 * Turns a play count into short display text. Counts from 10000 up are divided down and passed to
 * a unit pattern from resources; positive counts below that are shown as plain digits; zero and
 * negative counts give the caller's default. formatCountString parses a string first and returns
 * the default when parsing fails, and formatCount uses "-" as the default.
 */
package app.player;

import com.bilibili.base.BiliContext;

import java.util.Locale;

public class CountFormatter6 {

    public static String formatCountString(String count, String defValue) {
        try {
            long playCount = Long.parseLong(count);
            return formatCountOrDefault(playCount, defValue);
        } catch (NumberFormatException ignored) {
            return defValue;
        }
    }

    public static String formatCount(long count) {
        return formatCountOrDefault(count, "-");
    }

    public static String formatCountOrDefault(long count, String defValue) {
        // Both unit patterns are loaded from the application's resources on every call, and the
        // scaled count is passed as their single format argument.
        String textPattern = BiliContext.getApplication().getString(AppResources14.Strings.player_number_unit_ten_thousand);
        String textPatter2 = BiliContext.getApplication().getString(AppResources14.Strings.player_number_unit_a_hundred_million);

        // Example: 250000000 gives rawCount 2.5, which is formatted with the hundred-million
        // pattern.
        if (count >= 100000000) {
            float rawCount = count / 1E08F;
            float fxx = rawCount % 1.0f;
            if (fxx >= 0.95 || fxx <= 0.049) {
                return String.format(Locale.CHINA, "" + textPatter2, rawCount);
            }
            return String.format(Locale.CHINA, "" + textPatter2, rawCount);
        } else if (count >= 99999500) {
            return "1" + textPatter2;
        } else if (count >= 10000) {
            // Example: 123456 gives rawCount 12.3456, which is passed to the ten-thousand pattern.
            float rawCount = count / 10000.0f;
            float fxx = rawCount % 1.0f;
            if (fxx >= 0.95 || fxx <= 0.049) {
                return String.format(Locale.CHINA, "" + textPattern, rawCount);
            }
            return String.format(Locale.CHINA, "" + textPattern, rawCount);
        } else if (count > 0) {
            // 4 digit for xxxx
            return String.valueOf(count);
        }
        // Reached only for zero and negative counts.
        return defValue;
    }


}
