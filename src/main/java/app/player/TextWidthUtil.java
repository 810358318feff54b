/*
 * Shortens strings whose width from getTextWidth exceeds a limit and appends "...". cutToWidth
 * does its own count, with ASCII as width 1 and every other char as 2.
 */
package app.player;

public class TextWidthUtil extends StringUtils{

    /**
     * 定义一个最大宽度，超过最大宽度则进行截取
     */
    public static String truncateByWidth(String string, int maxLength) {
        int currentTextWidth = getTextWidth(string);
        String dstString = string;
        if (currentTextWidth > maxLength) {
            dstString = cutToWidth(string, maxLength);
        }
        return dstString;
    }

    /**
     * 按宽度截取并追加省略号；非ASCII字符宽度为2，ASCII字符宽度为1
     */
    private static String cutToWidth(String src, int targetWidth) {
        String text;

        int textWidth = 0;
        int cutIndex = 0;

        for (int i = 0; i < src.length(); i++) {

            char c = src.charAt(i);
            if (c < 128) {
                textWidth += 1;
            } else {
                textWidth += 2;
            }

            // cutIndex keeps the last index where the running width equals the target, or exceeds
            // it by one on a wide char. Example: target 5 with "abc中d" gives widths 1, 2, 3, 5, so
            // cutIndex is 3 and the result is "abc...". If no index matches, only "..." is
            // returned.
            if (targetWidth == textWidth || (c >= 128 && targetWidth + 1 == textWidth)) {
                cutIndex = i;
            }
        }

        text = src.substring(0, cutIndex) + "...";
        return text;
    }
}
