/*
 * Builds live-room display text: a user's name and fan medal level under one FanMedalSpan, names
 * cut to a width budget where CJK ideographs count double, and short view counts in 万 and 亿 units.
 * The TextView setters and the String-id overload all lead to the long-id buildSpannableText. That
 * method calls truncateText and toText, and asks LivePreResourceCacheHelper for a birthday
 * drawable keyed by the target id. Every method is static and none writes shared state.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.helper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.player.GuardResources;
import app.player.LiveLog;

import com.bilibili.norraria.videoliveplayer.ui.live.FanMedalSpan;
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper;
import com.bilibili.norraria.videoliveplayer.utils.LivePreResourceCacheHelper;

import java.lang.Character.UnicodeBlock;
import java.text.DecimalFormat;
import java.util.Locale;

public class LiveTextFormatter {

    private static final DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();

    /**
     * Does nothing when textView is null; otherwise it sets the built medal text as a spannable
     * buffer.
     */
    public static void setSpannedText(TextView textView, int color, String userName,
                                      int medalLevel, int vPadding, int hPadding, long targetId) {
        if (textView != null) {
            CharSequence charSequence = buildSpannableText(color, userName, medalLevel, vPadding, hPadding, targetId);
            textView.setText(charSequence, TextView.BufferType.SPANNABLE);
        }
    }

    public static void setSpannedText(TextView textView, int color, String userName,
                                      int medalLevel, int vPadding, int hPadding, String targetId) {
        if (textView != null) {
            CharSequence charSequence = buildSpannableText(color, userName, medalLevel, vPadding, hPadding, targetId);
            textView.setText(charSequence, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The id goes through parseTargetId, so a null or non-numeric string builds the medal for id
     * 0.
     */
    public static SpannableStringBuilder buildSpannableText(int color, String userName, int medalLevel,
                                                            int vPadding, int hPadding, String target) {
        long id = parseTargetId(target);
        return buildSpannableText(color, userName, medalLevel, vPadding, hPadding, id);
    }

    /**
     * The result is the name, a space, a space and the level, with one span over all of it; e.g.
     * "Alice" at level 12 gives "Alice " + " 12", nine chars spanned from 0 to 9.
     */
    public static SpannableStringBuilder buildSpannableText(int color, String userName, int medalLevel,
                                                            int vPadding, int hPadding, long targetId) {
        // The given color goes to ColorHelper.colorOrDefault together with a fixed fallback color.
        int defColor = ColorHelper.colorOrDefault(color, 0xFFB85671);
        // Names are capped at 7 width units before the separating space is added.
        String name = truncateText(userName, 7) + " ";
        String level = " " + toText(medalLevel);

        // name.length() is the offset in the builder where the level text begins, since the name
        // is appended first.
        FanMedalSpan.FanMedalStyle style = new FanMedalSpan.FanMedalStyle(
                defColor, 0xFFFFFFFF, FanMedalSpan.FanMedalStyle.STYLE_DEFAULT,
                FanMedalSpan.FanMedalStyle.STYLE_BORDERED, name.length(), LivePreResourceCacheHelper.instance.getBirthdayDrawable(targetId));
        style.setPadding(vPadding, hPadding, vPadding, hPadding);
        style.textSize = GuardResources.INSTANCE.getSmallTextSize();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(name).append(level);
        // SPAN_EXCLUSIVE_EXCLUSIVE over the full length means text a caller appends later falls
        // outside the medal span.
        builder.setSpan(new FanMedalSpan(style), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Long.valueOf throws NumberFormatException for null, empty, non-numeric or out-of-range
     * input; that is logged and mapped to 0, so callers cannot tell a real 0 from a bad id.
     */
    public static long parseTargetId(String target) {
        long id = 0;
        try {
            id = Long.valueOf(target);
        } catch (NumberFormatException e) {
            LiveLog.logInfo("LiveHelper",e,() ->{
                return "getTargetId error";
            });
        }
        return id;
    }

    /**
     * Walks the chars, adding 2 per CJK ideograph and 1 per other char, and stops before the first
     * char that pushes the total past maxTextSize; null gives "". With max 7, "ab中文字" counts 1, 2,
     * 4, 6, then 8 at 字, so "ab中文" is returned.
     */
    public static String truncateText(String text, int maxTextSize) {
        if (text != null) {
            char[] data = text.toCharArray();
            int length = 0;
            StringBuilder builder = new StringBuilder();
            for (char ch : data) {
                if (isCjkChar(ch)) {
                    length += 2;
                } else {
                    length++;
                }
                if (length > maxTextSize) {
                    int end = builder.length();
                    // A cut right after a high surrogate would leave half a surrogate pair, so
                    // that lone half is dropped too.
                    if (end > 0 && Character.isHighSurrogate(builder.charAt(end - 1))) {
                        builder.setLength(end - 1);
                    }
                    return builder.toString();
                }
                builder.append(ch);
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Only these ideograph blocks count as wide; kana, Hangul and full-width punctuation count as
     * 1.
     */
    public static boolean isCjkChar(char ch) {
        UnicodeBlock ub = UnicodeBlock.of(ch);
        return ub.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || ub.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || ub.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || ub.equals(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || ub.equals(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
    }

    public static String toText(int num) {
        return String.valueOf(num);
    }

    // 四舍五入
    public static String formatCount(long count, String innerFormat) {
        // Counts of 0 or less return innerFormat unchanged.
        String result = innerFormat;
        // From 10^8 up the count is shown in 亿 with one decimal, but a fraction under 0.05 or at
        // least 0.95 prints with none, where %.0f rounds: 123,456,789 gives "1.2亿", 199,600,000
        // gives 1.996 and "2亿". Locale.CHINA keeps '.' as the decimal separator whatever the
        // device locale.
        if (count >= 100000000) {
            float total = count / 100000000f;
            float yushu = total % 1;
            if (yushu >= 0.95 || yushu < 0.05) {
                result = String.format(Locale.CHINA, "%.0f亿", total);
            } else {
                result = String.format(Locale.CHINA, "%.1f亿", total);
            }
        } else if (count >= 99999500) {
            result = "1亿";
        } else if (count >= 10000) {
            float total = count / 10000f;
            float yushu = total % 1;
            if (yushu >= 0.95 || yushu < 0.05) {
                result = String.format(Locale.CHINA, "%.0f万", total);
            } else {
                result = String.format(Locale.CHINA, "%.1f万", total);
            }
        } else if (count > 0) {
            result = String.valueOf(count);
        }
        return result;
    }

    /**
     * Counts of 0 or less come out as "0".
     */
    public static String formatCount(long count) {
        return formatCount(count, "0");
    }
}
