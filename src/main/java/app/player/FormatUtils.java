/*
 * Static helpers that turn numbers and strings into each other with fallback values on bad input,
 * format epoch-millisecond timestamps and durations in the default locale and time zone, and
 * shorten large counts into 万/亿 units. Calendar comparisons work by formatting both times with the
 * same date pattern and comparing the text, so the pattern's granularity decides what counts as
 * "same". No state is shared: every method builds its own SimpleDateFormat or DecimalFormat per
 * call.
 */
package app.player;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.mall.base.context.MallContext;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static String doubleToString(double value) {
        String res = "";
        try {
            res = String.valueOf(value);
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * 在{@link #doubleToString(double)}的基础上 去掉小数位是0的情况，如24.00 转换后为 24，而不是 24.0
     */
    public static String doubleToTrimmedString(double value) {
        String res = "";
        try {
            // Subtracting the int cast isolates the fractional part, so 24.0 gives "24" and 24.5
            // gives "24.5"; values beyond int range clamp in the cast, leave a non-zero difference
            // and fall back to String.valueOf, e.g. 3e10 gives "3.0E10".
            res = value - (int) value == 0 ? String.valueOf((int) value) : String.valueOf(value);
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * String to double 异常时返回0.0
     */
    public static double parseDouble(String value) {
        // Null, empty or non-numeric text makes Double.valueOf throw, which leaves the result at
        // 0.0.
        double res = 0.0;
        try {
            res = Double.valueOf(value);
        } catch (Exception ignored) {
        }
        return res;
    }

    public static String intToString(int value) {
        String res = "";
        try {
            res = String.valueOf(value);
        } catch (Exception ignored) {
        }
        return res;
    }

    public static long parseLong(String value) {
        long res = 0L;
        try {
            // Null, empty, decimal text such as "1.5" and out-of-range values all throw
            // NumberFormatException and yield 0.
            res = Long.parseLong(value);
        } catch (Exception e) {
        }
        return res;
    }

    public static int parseInt(String value) {
        int res = 0;
        try {
            // Same fallback as parseLong; text beyond int range such as "3000000000" also gives 0.
            res = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return res;
    }

    public static String longToString(long value) {
        String res = "";
        try {
            res = String.valueOf(value);
        } catch (Exception e) {
            // no-op
        }
        return res;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String formatDuration(long milliseconds) {
        // Anything under one minute, including zero and negative values, returns the fixed "1分"
        // text, whose suffix differs from the "分钟" used below.
        if (milliseconds < 60000) { // 1 minutes
            return "1分"; // 1 minutes
        } else {
            // Whole days and then whole hours come from integer division of what is left, e.g.
            // 90,061,000 ms gives 1 day, then 3,661,000 ms gives 1 hour.
            long day = milliseconds / (/* 24小时 */24L * /* 1小时 */60 * 60 * 1000);
            long hour = (milliseconds - /* 24小时 */(24L * 60 * 60 * 1000 * day))
                    / (/* 1小时 */60 * 60 * 1000);
            // The remainder after days and hours is divided as a double and rounded up, so
            // 3,601,000 ms gives 1 hour and ceil(1000 / 60000) = 1 minute, printed as "1小时1分钟".
            long minute = (int) Math.ceil((milliseconds - (/* 24小时 */
                    (24L * 60 * 60 * 1000 * day)) - ((60 * 60 * 1000) * hour)) / /* 1分钟 */
                    (1.0 * 60 * 1000));
            StringBuilder sb = new StringBuilder();
            if (day > 0) {
                sb.append(day);
                sb.append('天');
            }
            if (hour > 0) {
                sb.append(hour);
                sb.append("小时");
            }
            // Minutes are appended only when there is no day part, so 90,061,000 ms prints "1天1小时"
            // and an exact two days prints "2天".
            if (day <= 0) {
                sb.append(minute);
                sb.append("分钟");
            }

            return sb.toString();
        }
    }

    public static String formatDate(long timestamp, String pattern) {
        // The pattern goes straight to SimpleDateFormat, which throws IllegalArgumentException for
        // an invalid pattern; the date is rendered in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static String formatChineseDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static String formatMonthDay(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static String formatDotDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static String formatTime(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    public static long daysBetween(long startTime, long endTime) {
        // A start after the end gives 0 rather than a negative count.
        if (startTime > endTime) {
            return 0;
        }

        long day = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting to "yyyy.MM.dd" and parsing back moves each timestamp to local midnight,
            // so the result counts calendar days crossed: 23:00 on one day and 01:00 on the next
            // give 1.
            calendar.setTime(formatter.parse(formatDotDate(startTime)));
            long startTimeMillis = calendar.getTimeInMillis();
            calendar.setTime(formatter.parse(formatDotDate(endTime)));
            long endTimeMillis = calendar.getTimeInMillis();
            day = (endTimeMillis - startTimeMillis) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            // On a parse failure the error is reported and the method returns 0.
            ErrorReporter2.report(e);
        }

        return day;
    }

    public static boolean isThisYear(long timestamp) {
        return isSameAsNow(timestamp, "yyyy");
    }

    /**
     * Equality of the formatted texts is the test, so "yyyy" checks the year and "yyyy.MM" the
     * month, both against the current device time.
     */
    public static boolean isSameAsNow(long timestamp, String pattern) {
        Date time = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        String formattedTime = formatter.format(time);
        String formattedCurrent = formatter.format(new Date());
        return formattedTime.equals(formattedCurrent);
    }

    public static boolean isSameDay(long oneTime, long anotherTime) {
        Date one = new Date(oneTime);
        Date another = new Date(anotherTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String formattedOne = formatter.format(one);
        String formattedAnother = formatter.format(another);
        // Both timestamps are reduced to their local calendar date text, so any two times on the
        // same local day match.
        boolean isSameDay = formattedOne != null && formattedOne.equals(formattedAnother);
        return isSameDay;
    }

    public static boolean isSameYear(long oneTime, long anotherTime) {
        Date one = new Date(oneTime);
        Date another = new Date(anotherTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        String formattedOne = formatter.format(one);
        String formattedAnother = formatter.format(another);
        boolean isSameYear = formattedOne != null && formattedOne.equals(formattedAnother);
        return isSameYear;
    }

    /**
     * @param reserveDigit 需要保留的小数位
     */
    public static String formatDecimal(double value, int reserveDigit) {
        String pattern = "#.##";
        if (reserveDigit == 2) {
            pattern = "0.00";
        } else if (reserveDigit == 1) {
            pattern = "0.0";
        }
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * 格式化数字
     *
     * @param reserveDigit 需要保留的小数位
     */
    public static String formatDecimalRoundDown(double value, int reserveDigit) {
        String pattern = "#.##";
        if (reserveDigit == 2) {
            pattern = "0.00";
        } else if (reserveDigit == 1) {
            pattern = "0.0";
        }
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value);
    }


    public static String getStringById(@StringRes int resId) {
        // Needs MallContext to hold an application already; resolves against the application's
        // current configuration.
        return MallContext.getInstance().getApplication().getString(resId);
    }

    /**
     * 脱敏处理：保留前3位和后4位，中间替换为****
     */
    public static String maskPhoneNumber(String phone) {
        if(!TextUtils.isEmpty(phone)) {
            // The pattern matches only 3 digits, then 11 more digits, then 4 word characters in a
            // row (18 characters) and replaces the middle 11 with four asterisks; text with no
            // such run comes back unchanged, and null or empty input is returned as is.
            phone = phone.replaceAll("(\\d{3})\\d{11}(\\w{4})", "$1****$2");
        }

        return phone;
    }


    /**
     * 将数量格式化为万/亿单位，count 不大于 0 时返回 formatCount1
     */
    public static String formatCount(long count, String formatCount1) {
        if (count >= 100_000_000) { // >=1亿
            // Float division gives the count in 亿, e.g. 196,000,000 gives 1.96 with fractional
            // part 0.96.
            float f = count / 100_000_000f;
            float pointFloat = f % 1;
            // A fraction of at least 0.95 or below 0.05 is shown as a whole number, so 1.96亿
            // gives "2亿" and 1.5亿 stays "1.5亿".
            if (pointFloat >= 0.95 || pointFloat < 0.05) {
                formatCount1 = String.format(Locale.CHINA,"%.0f亿", f); // 不保留小数
            } else {
                formatCount1 = String.format(Locale.CHINA,"%.1f亿", f); // 保留一位小数
            }
        } else if (count >= 99_999_500) { // 9999.95万以上显示为1亿
            formatCount1 = "1亿";
        } else if (count >= 10_000) { // >=1W
            // Same rounding as for 亿: 12,345 gives 1.2345 and "1.2万", while 19,600 gives 1.96 and
            // "2万".
            float f = count / 10_000f;
            float pointFloat = f % 1;
            if (pointFloat >= 0.95 || pointFloat < 0.05) {
                formatCount1 = String.format(Locale.CHINA,"%.0f万", f); // 不保留小数
            } else {
                formatCount1 = String.format(Locale.CHINA,"%.1f万", f); // 保留一位小数
            }
        } else if (count > 0) {
            // 1 to 9999 are printed plainly; zero and negative counts fall through and return the
            // caller's default text unchanged.
            formatCount1 = String.valueOf(count);
        }

        return formatCount1;
    }

    /**
     *
     * @param num 数字
     * @return 字符串
     */
    public static String formatCountWan(long num) {
        String strNum;
        if(num < 10000) {
            strNum = FormatUtils.longToString(num);
        } else {
            // Adding 500 rounds half-up at the thousands digit before truncating: 12,500 becomes
            // 13,000 and prints "1.3万", and 19,600 becomes 20,100 and prints "2万".
            long newNumber = num + 500;
            int number = (int) (newNumber / 10000);
            // dot is the single thousands digit of the rounded value; a zero digit prints with no
            // decimal part, so 10,400 becomes 10,900 and prints "1万".
            int dot = (int) ((newNumber % 10000) / 1000);
            if(dot == 0) {
                strNum = number + "万";
            } else {
                strNum = number + "." + dot + "万";
            }
        }

        return strNum;
    }
}
