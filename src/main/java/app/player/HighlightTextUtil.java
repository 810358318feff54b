/*
 * Builds colored text from templates in which <%...%> marks pieces, and shortens strings with a
 * suffix. highlightTemplate and highlightTemplateHex walk the regex matches in order, appending
 * the text before each marker and then the marker's inner text, each with its own
 * ForegroundColorSpan. Marker text gets normalColor and the surrounding text gets highLightColor.
 * highlightTemplateSimple passes 0, so only marker text is colored; the Hex variant parses color
 * strings instead of ints.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.log.BLog;

public class HighlightTextUtil {

    /**
     * Null or empty input yields just the suffix. Longer input keeps maxSize - 1 characters plus
     * the suffix, so "abcdef", 4, "…" gives "abc…". For maxSize 0 or 1 only the suffix remains.
     */
    public static String truncateWithSuffix(String content, int maxSize, String suffix) {
        if (TextUtils.isEmpty(content)) {
            return suffix;
        }
        if (content.length() <= maxSize) {
            return content;
        }
        if (maxSize > 1) {
            return content.substring(0, maxSize - 1) + suffix;
        }
        return suffix;
    }

    public static CharSequence highlightTemplate(String content, @ColorInt int normalColor, @ColorInt int highLightColor) {

        if (TextUtils.isEmpty(content)) {
            return "";
        }
        CharSequence highLight = new SpannableStringBuilder();

        try {
            // The reluctant .*? stops at the first %>, so "<%a%>x<%b%>" gives two matches, a and
            // b. Because . skips line breaks, a marker split across lines stays plain text.
            String regex = "<%.*?%>";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);

            // A color value of 0 is read as no color, so the surrounding text keeps the view's own
            // color.
            boolean needHighLight = highLightColor != 0;
            int lastIndex = 0;
            while (matcher.find()) {

                //the part without highlight
                String normalText = content.substring(lastIndex, matcher.start());
                ((SpannableStringBuilder) highLight).append(normalText);
                // The span covers the last normalText.length() characters just appended.
                if (needHighLight) {
                    ((SpannableStringBuilder) highLight).setSpan(new ForegroundColorSpan(highLightColor), highLight.length() - normalText.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //the part need highlight
                String cutContent = content.substring(matcher.start() + 2, matcher.end() - 2);
                ((SpannableStringBuilder) highLight).append(cutContent);
                ((SpannableStringBuilder) highLight).setSpan(new ForegroundColorSpan(normalColor), highLight.length() - cutContent.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The +2 and -2 above strip the two-character delimiters. Moving lastIndex to the
                // match end starts the next slice right after %>.
                lastIndex = matcher.end();
            }
            // Appends the text after the last marker, or the whole string when there is no marker.
            if (lastIndex < content.length()) {
                String remainStr = content.substring(lastIndex, content.length());
                ((SpannableStringBuilder) highLight).append(remainStr);
                if (needHighLight) {
                    ((SpannableStringBuilder) highLight).setSpan(new ForegroundColorSpan(highLightColor), highLight.length() - remainStr.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Only index errors are caught, and whatever was built so far is returned.
            BLog.d(e.getMessage());
        }

        return highLight;
    }

    public static CharSequence highlightTemplateSimple(String content, @ColorInt int normalColor) {
        return highlightTemplate(content, normalColor, 0);
    }

    /**
     * Same walk as highlightTemplate, but colors are strings such as "#FF6699" for
     * Color.parseColor, and an empty highLightColor leaves unmarked text uncolored. parseColor
     * throws IllegalArgumentException on a malformed string, which this catch does not cover.
     */
    public static CharSequence highlightTemplateHex(String content, String normalColor, String highLightColor) {

        if (TextUtils.isEmpty(content)) {
            return "";
        }
        SpannableStringBuilder highLight = new SpannableStringBuilder();

        try {
            String regex = "<%.*?%>";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);

            boolean needHighLight = !TextUtils.isEmpty(highLightColor);
            int lastIndex = 0;
            while (matcher.find()) {

                //the part without highlight
                String normalText = content.substring(lastIndex, matcher.start());
                highLight.append(normalText);
                if (needHighLight) {
                    highLight.setSpan(new ForegroundColorSpan(Color.parseColor(highLightColor)), highLight.length() - normalText.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //the part need highlight
                String cutContent = content.substring(matcher.start() + 2, matcher.end() - 2);
                highLight.append(cutContent);
                highLight.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), highLight.length() - cutContent.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastIndex = matcher.end();

            }
            if (lastIndex < content.length()) {
                String remainStr = content.substring(lastIndex, content.length());
                highLight.append(remainStr);
                if (needHighLight) {
                    highLight.setSpan(new ForegroundColorSpan(Color.parseColor(highLightColor)), highLight.length() - remainStr.length(), highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            BLog.d(e.getMessage());
        }
        return highLight;
    }

}
