package com.bilibili.column.helper;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用正则来匹配 int
 */
public class RegexIntParser {

    public Pattern pattern;

    /**
     * 对 regex 生成 Pattern,并记录
     *
     * @see Pattern#compile(String, int)
     */
    public RegexIntParser(String regex, int flags) {
        pattern = Pattern.compile(regex, flags);
    }

    /**
     * 尝试在给出的 text 中匹配 Pattern 并 return 第一个 group.
     *
     * @return 返回匹配的字符串；如果没有找到，会返回 null.
     */
    public final String matchFirstGroup(String text) {
        // find() takes the first match anywhere in the text. Null text throws.
        Matcher match = pattern.matcher(text);
        if (match != null && match.find()) {
            MatchResult result = match.toMatchResult();
            // The pattern needs at least one capture group, or group(1) throws. The group is null
            // when an optional group did not take part.
            return result.group(1);
        }
        return null;
    }

    /**
     * 和 matchFirstGroup() 一样，但是尝试转换结果为 int
     *
     * @param defValue 如果匹配不到字符串会返回这个默认值
     * @return 返回匹配的数字
     */
    public final int matchFirstGroupAsInt(String text, int defValue) {
        int result = defValue;
        String first = matchFirstGroup(text);
        if (first != null) {
            try {
                // Non-numeric or out-of-range text keeps defValue.
                result = Integer.parseInt(first);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

}
