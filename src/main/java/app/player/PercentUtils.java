/*
 * Turns counts into one-decimal percentages and trims a trailing ".0" for display.
 */
package app.player;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PercentUtils {

    /**
     * Rounds count * 100 / listCount to one decimal with DecimalFormat's half-even rounding, so 3
     * of 7 gives "42.9", then 42.9f. US symbols keep '.' so Float.valueOf can parse the text under
     * any default locale.
     */
    public static float percentage(long count, long listCount) {
        if (listCount == 0) {
            return 0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        return Float.valueOf(decimalFormat.format(count * 100.0 / listCount));
    }

    /**
     * 42.0f becomes "42", while 42.5f stays "42.5".
     */
    public static String trimTrailingZero(float value) {
        String string = String.valueOf(value);
        return string.endsWith(".0")? string.substring(0, string.indexOf(".")) : string;
    }
}
