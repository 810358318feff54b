/*
 * Formatting and list helpers, plus one piece of shared state: the time of the last allowed call,
 * used for click throttling. Byte sizes are formatted in 1024-based units and counts in thousands
 * or ten-thousands. Dates go through SimpleDateFormat with the device's default locale and time
 * zone. reassembleList merges cached pages into one collection without duplicates.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.biligame.api.call.NoNetWorkException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ListUtils {
    private static ListUtils instance = null;
    private static final DecimalFormat kiloFormat;
    /**
     * Shared by every caller of allowCall and allowCallWithinInterval, whatever interval they
     * pass.
     */
    private static long lastCallTime;

    static {
        lastCallTime = 0;
        kiloFormat = new DecimalFormat("0.0k");
    }

    public static ListUtils getInstance() {
        if (instance == null) {
            synchronized (ListUtils.class) {
                if (instance == null) {
                    instance = new ListUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 生成唯一标志
     */
    public String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public String formatSpeed(long bytesPerSecond, boolean supportFloat) {
        // The test is strictly greater than 1 MiB, so exactly 1048576 bytes/s falls to the KB
        // branch as "1024 KB/s". For 1572864, the float form gives "1.5 MB/s" and the other rounds
        // up to "2 MB/s".
        if (bytesPerSecond > 1024 * 1024) {
            if (supportFloat) {
                return String.format("%.1f", (bytesPerSecond * 1f) / (1024.0 * 1024)) + " MB/s";
            } else {
                return String.format("%.0f", Math.ceil(bytesPerSecond / (1024.0 * 1024))) + " MB/s";
            }
        } else {
            // Because of Math.ceil, any nonzero rate below 1 KiB shows as 1 KB/s, while zero shows
            // as 0.
            return String.format("%.0f", Math.ceil(bytesPerSecond / 1024.0)) + " KB/s";
        }
    }

    /**
     * Rounds up like formatSpeed: 1048577 bytes gives "2 MB" and 1500 bytes gives "2 KB".
     */
    public String formatSize(long totalBytes) {
        if (totalBytes > 1024 * 1024) {
            return String.format("%.0f", Math.ceil(totalBytes / (1024.0 * 1024))) + " MB";
        } else {
            return String.format("%.0f", Math.ceil(totalBytes / 1024.0)) + " KB";
        }
    }

    /**
     * Same thresholds and rounding as formatSize; only the unit suffix differs.
     */
    public String formatSizeShort(long totalBytes) {
        if (totalBytes > 1024 * 1024) {
            return String.format("%.0f", Math.ceil(totalBytes / (1024.0 * 1024))) + "M";
        } else {
            return String.format("%.0f", Math.ceil(totalBytes / 1024.0)) + "K";
        }
    }

    public String formatSizeTight(long totalBytes) {
        if (totalBytes > 1024 * 1024) {
            return String.format("%.0f", Math.ceil(totalBytes / (1024.0 * 1024))) + "MB";
        } else {
            return String.format("%.0f", Math.ceil(totalBytes / 1024.0)) + "KB";
        }
    }

    /**
     * Above 1 GiB the value is not rounded up but printed to one decimal, so 1610612736 bytes
     * gives "1.5 GB".
     */
    public String formatSizeGb(long totalBytes) {
        if (totalBytes > 1024 * 1024 * 1024) {
            return String.format("%.1f", totalBytes / (1024.0 * 1024 * 1024)) + " GB";
        } else if (totalBytes > 1024 * 1024) {
            return String.format("%.0f", Math.ceil(totalBytes / (1024.0 * 1024))) + " MB";
        } else {
            return String.format("%.0f", Math.ceil(totalBytes / 1024.0)) + " KB";
        }
    }

    /**
     * 安全地将字符串转换成数字。当异常时返回 0。
     *
     * @param value 进行转换的字符串
     * @return 转换成功返回对应的数字，发生异常返回 0
     */
    @Deprecated
    public int parseIntSafe(String value) {
        int result = 0;

        try {
            // Null or non-numeric text throws NumberFormatException, which is caught below.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public String formatMonthDay(String dateStr) {
        String desStr = "";
        try {
            // Takes the part before the first space, splits it on '-', and reads the second and
            // third fields as month and day. A null input or too few fields throws, and the method
            // returns an empty string.
            String[] dateParts = dateStr.split(" ")[0].split("-");
            desStr = "【" + StringParseUtils.parseInt(dateParts[1]) + "月" + StringParseUtils.parseInt(dateParts[2]) + "日】";
        } catch (Throwable e) {
            desStr = "";
        }
        return desStr;
    }

    public String formatDateTime(long millis) {
        String formattedTime = "";
        try {
            Date time = new Date(millis);
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formattedTime = dataFormat.format(time);
        } catch (Throwable e) {
            formattedTime = "";
        }
        return formattedTime;
    }

    public String formatTimeAgo(String dateStr, Context context) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            final Date time = dataFormat.parse(dateStr);
            // Elapsed time in whole seconds. A time in the future gives a negative value, which is
            // shown as the "just" text.
            final long diff = (System.currentTimeMillis() - time.getTime()) / 1000;

            if (diff < 60) {
                return context.getString(R.string.biligame_time_format_just);
            }

            // At this point the variable holds minutes; it then holds hours, days, 30-day months
            // and years as it is divided down. For 7200 seconds, 120 minutes is not under 60, so
            // the result is "2" plus the hour text.
            long seconds = diff / 60;
            if (seconds < 60) {
                return seconds + context.getString(R.string.biligame_time_format_minute);
            }

            seconds /= 60;
            if (seconds < 24) {
                return seconds + context.getString(R.string.biligame_time_format_hour);
            }

            seconds /= 24;
            if (seconds < 30) {
                return seconds + context.getString(R.string.biligame_time_format_day);
            }

            seconds /= 30;
            if (seconds < 12) {
                return seconds + context.getString(R.string.biligame_time_format_month);
            }

            seconds /= 12;
            return seconds + context.getString(R.string.biligame_time_format_year);
        } catch (Throwable ignore) {
            // A parse failure is reported, and the input string is returned unchanged.
            ErrorReporter2.report(ignore);
        }

        return dateStr;
    }

    /**
     * 判断日期，如果不超过 7 天，则返回“今天”或天数差的文字；否则直接返回原始日期
     *
     * @param context       上下文信息
     * @param dateStr       原始日期，格式为 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss
     * @param compareMillis 用哪一个时间和 dateStr 进行比较
     * @return 根据 dateStr 相对于 compareMillis 的天数差的文字显示（最多显示 7 天）
     */
    public static String formatRelativeDay(Context context, String dateStr, long compareMillis) {
        String desStr = dateStr;
        if (!TextUtils.isEmpty(dateStr)) {
            final SimpleDateFormat dateFormat;
            // A 10-character string is parsed as a date only; anything else must carry the time
            // part or parsing fails.
            if (dateStr.length() == 10) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            try {
                final Date date = dateFormat.parse(dateStr);
                final long diff = compareMillis - date.getTime();
                // An entry older than 7 days returns the input as is. Under 24 hours, including
                // future dates, gives the today text. Otherwise it shows whole days, so 3.5 days
                // shows "3" plus the day text.
                if (diff > 7 * 24 * 60 * 60 * 1000) {
                    return desStr;
                }

                if (diff < 24 * 60 * 60 * 1000) {
                    return context.getString(R.string.biligame_time_today);
                } else {
                    return diff / (24 * 60 * 60 * 1000) + context.getString(R.string.biligame_time_format_day);
                }
            } catch (Throwable t) {
                ErrorReporter2.report(t);
            }
        }

        return desStr;
    }

    /**
     * Returns duration format by HH/mm/ss. Make sure duration is greater than 0.
     *
     * @param duration          the duration.
     * @param showLeadingZeroes whether to always show the hours part.
     * @return duration formatted as mm:ss or HH:mm:ss
     */
    public static String formatDuration(final long duration, boolean showLeadingZeroes) {
        // duration is in seconds: 3725 gives "01:02:05", and 125 without leading zeroes gives
        // "02:05".
        long remainingSeconds = duration % 60;
        long remainingMins = (duration / 60) % 60;
        long hours = duration / 3600;
        if (hours > 0 || showLeadingZeroes) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, remainingMins, remainingSeconds).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", remainingMins, remainingSeconds).toString();
        }
    }

    /**
     * 正整数计数格式化，<10000的返回数字本身，大于10000的显示以“万”为单位
     */
    public static String formatCount(@NonNull Context context, int count) {
        if (count < 0) {
            return "0";
        }
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            // Integer division truncates, so 15999 passes 1 to the format resource.
            return context.getString(R.string.biligame_ten_thousand_format, count / 10000);
        }
    }

    /**
     * 正常化URL，增加https前缀
     *
     * @param url 原始源
     * @return 正常化的URL
     */
    public String normalizeUrl(String url) {
        String modifyUrl = null;
        if (TextUtils.isEmpty(url)) {
            return modifyUrl;
        }
        if (url.startsWith("//")) {
            modifyUrl = "https:" + url;
        } else {
            modifyUrl = url;
        }
        return modifyUrl;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static String formatCountK(int number) {
        if (number <= 999) {
            return String.valueOf(number);
        }
        // 1234 becomes 1.234 and prints as "1.2k", and 1000 prints as "1.0k". Negative numbers are
        // returned as plain digits by the branch above.
        return kiloFormat.format(number * 0.001f);
    }

    @SuppressWarnings("unchecked")
    public static void removeDuplicates(List list) {
        if (isListEmpty(list)) {
            return;
        }
        // The set keeps the first occurrence of each equal element in its original order. The list
        // must be modifiable, since it is cleared and refilled.
        final LinkedHashSet set = new LinkedHashSet(list);
        list.clear();
        list.addAll(set);
        set.clear();
    }

    /**
     * 一页数据展示时需要考虑分页间的数据重复的问题<br>
     * 该方法可以将原本的分页作为非分页数据处理
     *
     * @param pageIndex 分页位置 0为1页,1为2页
     * @param pages     分页数据
     * @param sparse    多页数据累积的缓存 用于保持数据不丢失
     * @return 返回重组的的数据
     */
    public static <T> Collection<T> reassembleList(int pageIndex, List<T> pages, SparseArrayCompat<List<T>> sparse, boolean checkPartData) {
        // Only later pages, or a null page, are merged. A non-null first page returns null and is
        // left to the caller.
        if (pageIndex > 0 || pages == null) {
            try {
                if (checkPartData) {
                    List<T> part = sparse.get(pageIndex, null);
                    // With checkPartData, a page equal to the one already cached returns null,
                    // signalling that nothing new arrived. If pages is null while a part is
                    // cached, this throws inside the try and also ends in null.
                    if (part != null && part.size() == pages.size() && pages.equals(part)) {
                        return null;
                    }
                }
                // The page is cached before merging so later calls still see it. A null page is
                // stored but skipped during the merge.
                sparse.put(pageIndex, pages);
                final LinkedHashSet<T> set = new LinkedHashSet();
                final int size = sparse.size();
                // Pages are visited in ascending key order, so an item seen on an earlier page is
                // kept and later duplicates of it are dropped.
                for (int i = 0; i < size; ++i) {
                    final List<T> list = sparse.get(sparse.keyAt(i));
                    if (list != null) {
                        set.addAll(list);
                    }
                }
                return set;
            } catch (Throwable ex) {
                ExceptionLogger.logError("reassembleList", ex);
            }
            return null;
        }
        return null;
    }

    public static <T> Collection<T> reassembleList(int pageIndex, List<T> pages, SparseArrayCompat<List<T>> sparse) {
        return reassembleList(pageIndex, pages, sparse, false);
    }

    /**
     * 判断是否是无网络异常
     *
     * @param throwable 异常
     * @return 是否是无网络异常
     */
    public static boolean isNoNetworkException(Throwable throwable) {
        return throwable instanceof NoNetWorkException;
    }

    /**
     * 是否允许再次调用
     *
     * @return 300ms 内只允许一次
     */
    public static boolean allowCall() {
        return allowCallWithinInterval(300);
    }

    /**
     * 是否允许再次调用
     *
     * @param interval 每隔多少毫秒允许调用一次
     * @return 距上次允许的调用是否已超过间隔
     */
    public static boolean allowCallWithinInterval(@IntRange(from = 0) int interval) {
        if (interval == 0)
            return true;
        long currentTime = SystemClock.elapsedRealtime();
        long diff = currentTime - lastCallTime;
        // Rejected calls do not move lastCallTime, so the window runs from the last allowed call.
        // With interval 300 and an allowed call at 1000 ms, a call at 1200 is refused and one at
        // 1301 passes. A diff of zero or less is always allowed.
        if (diff > 0 && diff < interval) {
            return false;
        }
        lastCallTime = currentTime;
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        if (object != null) {
            return (T) object;
        }
        return null;
    }

    public static String joinNonBlank(CharSequence separator, String... tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (String token : tokens) {
            // Null and whitespace-only tokens are skipped, but kept tokens are appended untrimmed:
            // ("·", "A", " ", "B") gives "A·B".
            if (token == null) continue;
            if (token.trim().length() == 0)
                continue;
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(separator);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * 将dip单位值转换成px单位值
     */
    public static int dpToPx(double dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        if (scale < 0) {
            scale = 1;
        } else {
            scale = Resources.getSystem().getDisplayMetrics().density;
        }
        // Rounds half away from zero for both signs: 18 dp at density 3 gives 54, and -1.25 dp at
        // density 2 gives -3.
        if (dpValue >= 0) {
            return (int) (scale * dpValue + 0.5);
        } else {
            return -(int) (-scale * dpValue + 0.5);
        }
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
