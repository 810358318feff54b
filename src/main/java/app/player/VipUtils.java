/*
 * Static helpers for VIP screens: price text formatting and arithmetic, a once-per-day flag kept
 * in shared preferences per VIP type, and null-tolerant list and float helpers.
 */
package app.player;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.bilibili.base.PreferenceStore;
import com.bilibili.commons.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VipUtils {
    private static String preferenceKey(long vipType) {
        // Locale.US keeps the digits ASCII; vipType 3 gives "float_show_3".
        return String.format(Locale.US, "%s_%d", "float_show", vipType);
    }

    private static String formatDate(long timestamp) {
        // Day-level string in the default time zone, so two timestamps match exactly when they
        // fall on the same local calendar day.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(timestamp));
    }

    public static boolean isNotEmpty(List list) {
        return !(list == null || list.isEmpty());
    }

    public static SpannableString buildVipPriceText(Context context, String price, @ColorRes int colorId, float firstSize, float secondSize) {
        // The first character of the formatted text gets firstSize and the rest gets secondSize,
        // both in colorId. The text must be at least one character long for the 0..1 spans.
        String priceText = context.getString(R.string.vip_rmb, new Object[]{price});
        SpannableString spannableString = new SpannableString(priceText);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, 1, 33);
        spannableString.setSpan(new RelativeSizeSpan(firstSize), 0, 1, 33);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 1, spannableString.length(), 33);
        spannableString.setSpan(new RelativeSizeSpan(secondSize), 1, spannableString.length(), 33);
        return spannableString;
    }

    private static void markShownToday(Context context, long vipType) {
        // The date is stored under the per-type key, so each VIP type has its own daily flag.
        new PreferenceStore(context, "bili_vip_preferences").edit().putString(preferenceKey(vipType), formatDate(System.currentTimeMillis())).apply();
    }

    private static String readShownDate(Context context, long vipType) {
        return new PreferenceStore(context, "bili_vip_preferences").getString(preferenceKey(vipType), "");
    }

    // Returns true at most once per day for the given key and records the day
    public static boolean shouldShowToday(Context context, long vipType) {
        boolean shouldShow = true;
        String shownDate = readShownDate(context, vipType);
        // No stored date means the first ever call, which returns true and records today.
        if (TextUtils.isEmpty(shownDate)) {
            markShownToday(context, vipType);
        } else {
            String today = formatDate(System.currentTimeMillis());
            // Plain string equality, so any different stored day, earlier or later, counts as a
            // new day and is overwritten.
            if (shownDate.equals(today)) {
                shouldShow = false;
            } else {
                markShownToday(context, vipType);
            }
        }
        return shouldShow;
    }

    // Cuts the price to two decimals and drops the fraction when it adds nothing
    public static String trimPrice(String priceStr) {
        String trimPrice;
        try {
            // Cuts without rounding: "12.349" has its dot at 2 and length 6 > 5, so it becomes
            // "12.34". The whole part is 12, and 12.34 > 12 gives "12.34". "12.00" compares equal
            // to 12, so "12" is returned.
            int index = StringUtils.indexOf(priceStr, '.');
            if (index > 0 && StringUtils.length(priceStr) > index + 3) {
                priceStr = StringUtils.substring(priceStr, 0, index + 3);
            }
            BigDecimal priceOld = new BigDecimal(StringUtils.substring(priceStr, 0, index));
            BigDecimal priceNew = new BigDecimal(priceStr);
            trimPrice = priceNew.compareTo(priceOld) > 0 ? priceNew.toString() : priceOld.toString();
        } catch (Exception e) {
            // On a parse error the string is returned as it stands, which may already be cut to
            // two decimals.
            trimPrice = priceStr;
        }
        return trimPrice;
    }

    public static float parseFloatSafe(String val) {
        // Unparsable input is reported and yields 0.0f.
        float myVal = 0.0f;
        try {
            myVal = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            ErrorReporter2.report(e);
        }
        return myVal;
    }

    public static String multiplyPrice(int num, float price) {
        // Float.toString gives the short decimal form, so 3 × 0.1f yields "0.3" instead of the
        // float's long binary expansion.
        return new BigDecimal(num).multiply(new BigDecimal(Float.toString(price))).toString();
    }
}
