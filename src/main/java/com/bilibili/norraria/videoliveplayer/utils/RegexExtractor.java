/*
 * Compiles one pattern and returns capture group 1 of its first match, or null when nothing
 * matches. extractInt parses that group and keeps the default when the group is absent or is not a
 * valid int, such as "12a".
 */
package com.bilibili.norraria.videoliveplayer.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexExtractor {
    public Pattern pattern;

    public RegexExtractor(String regex, int flags) {
        pattern = Pattern.compile(regex, flags);
    }

    public final String extractGroup(String html) {
        Matcher m = pattern.matcher(html);
        String result = null;

        if (m != null && m.find()) {
            result = m.toMatchResult().group(1);
        }
        return result;
    }

    public final int extractInt(String html, int defaultValue) {
        String group = extractGroup(html);
        int result = defaultValue;

        if (group != null) {
            try {
                result = Integer.valueOf(group);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return result;
    }
}
