/*
 * Builds badge-style spanned text and cuts strings to a width budget where CJK ideographs count as
 * two units and other chars count as one. setSpannedText uses ellipsizeEnd for its label part and
 * formatTwoDigits for its number part.
 */
package app.player;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.bilibili.norraria.live.interaction.GuardUtilsKt;
import com.bilibili.norraria.videoliveplayer.ui.live.FanMedalSpan;

import java.text.DecimalFormat;

public class LiveTextUtils {

    /**
     * Returns without effect when textView is null. The label is cut to 7 width units with no
     * dots. Example: text "abcdefghij" with beans 5 gives "abcdefg " plus " 05". The span gets
     * split point 8, the length of the left part including its trailing space.
     */
    public static void setSpannedText(TextView textView, int textColor, String text, int beans, int textSize, int paddingVertical) {
        if (textView == null) {
            return;
        }
        String mMsgLeft = ellipsizeEnd(text, 7) + " ";
        String mMsgRight = " " + formatTwoDigits(beans);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        textColor = TextFormatUtils.colorOrDefault(textColor, 0xffb85671);
        spannableString.append(mMsgLeft).append(mMsgRight);
        FanMedalSpan.FanMedalStyle styleConfig = new FanMedalSpan.FanMedalStyle(
                textColor, -1,
                FanMedalSpan.FanMedalStyle.STYLE_DEFAULT,
                FanMedalSpan.FanMedalStyle.STYLE_BORDERED,
                mMsgLeft.length(), null);
        // textSize is used as the horizontal padding on both sides, and paddingVertical as the top
        // and bottom padding.
        styleConfig.setPadding(textSize, paddingVertical, textSize, paddingVertical);
        styleConfig.interactionStyle = GuardUtilsKt.getConfig().getInteractionStyle();
        FanMedalSpan styledTextSpan = new FanMedalSpan(styleConfig);
        // One span covers the whole string. The left/right split is carried inside the style
        // through the left length.
        spannableString.setSpan(styledTextSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public static String ellipsize(String text, int maxLen, boolean hasEllipsize) {
        if (text == null) {
            text = "";
        } else if (StringUtils.getTextWidth(text) > maxLen) {
            text = ellipsizeEnd(text, maxLen) + (hasEllipsize ? "..." : "");
        }
        return text;

    }

    /**
     * Keeps chars until the running width would pass maxLen. Example: "中文ab" with maxLen 5 sums to
     * 2, 4, 5 and returns "中文a". "中文中" reaches 6 on the third char and returns "中文". Null returns
     * "".
     */
    public static String ellipsizeEnd(String text, int maxLen) {
        StringBuilder result = new StringBuilder();
        if (text == null) {
            return "";
        }
        char[] charAry = text.toCharArray();
        int count = 0;
        int realCount = 0;
        // CJK ideographs take two units of width
        for (char mChar : charAry) {
            if (isChineseChar(mChar)) {
                count += 2;
            } else {
                count++;
            }
            if (count > maxLen) {
                // If the char that overflows is the low half of a surrogate pair, its high half
                // was already kept. Dropping one from realCount avoids returning half a pair.
                if (realCount > 0 && Character.isLowSurrogate(mChar)) {
                    realCount--;
                }
                break;
            }
            result.append(mChar);
            realCount++;
        }
        return result.substring(0, realCount);
    }

    public static boolean isChineseChar(char c) {
        // A surrogate char belongs to a surrogate block, so each half of a pair counts one unit
        // and a supplementary character counts two.
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || unicodeBlock.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || unicodeBlock.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || unicodeBlock.equals(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || unicodeBlock.equals(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
    }

    public static String formatTwoDigits(int i) {
        // 0 to 9 become "00" to "09", and negatives also go through the pattern (-3 gives "-03").
        // Values of 10 or more are returned as plain digits.
        return (i < 10) ? new DecimalFormat("00").format(i) : String.valueOf(i);
    }

}
