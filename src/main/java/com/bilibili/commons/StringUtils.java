package com.bilibili.commons;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Null-safe string helpers: a null string is treated as empty and never throws.
 */
public class StringUtils {
    public static final String EMPTY = "";

    public StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    /** The length, 0 for null. */
    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    public static String substring(String str, int start) {
        if (str == null) {
            return null;
        }
        if (start < 0) {
            start += str.length();
        }
        if (start < 0) {
            start = 0;
        }
        return start > str.length() ? EMPTY : str.substring(start);
    }

    public static String substring(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        if (end < 0) {
            end += str.length();
        }
        if (start < 0) {
            start += str.length();
        }
        if (end > str.length()) {
            end = str.length();
        }
        if (start > end) {
            return EMPTY;
        }
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = 0;
        }
        return str.substring(start, end);
    }

    public static String substringBefore(String str, String separator) {
        if (isEmpty(str) || separator == null) {
            return str;
        }
        if (separator.isEmpty()) {
            return EMPTY;
        }
        int pos = str.indexOf(separator);
        return pos < 0 ? str : str.substring(0, pos);
    }

    public static boolean startsWith(CharSequence str, CharSequence prefix) {
        if (str == null || prefix == null) {
            return str == prefix;
        }
        return str.length() >= prefix.length() && str.toString().startsWith(prefix.toString());
    }

    public static boolean endsWith(CharSequence str, CharSequence suffix) {
        if (str == null || suffix == null) {
            return str == suffix;
        }
        return str.length() >= suffix.length() && str.toString().endsWith(suffix.toString());
    }

    public static boolean contains(CharSequence seq, CharSequence search) {
        return seq != null && search != null && seq.toString().contains(search);
    }

    public static int indexOf(CharSequence seq, int searchChar) {
        return seq == null ? -1 : seq.toString().indexOf(searchChar);
    }

    public static int indexOf(CharSequence seq, CharSequence search) {
        return seq == null || search == null ? -1 : seq.toString().indexOf(search.toString());
    }

    public static int lastIndexOf(CharSequence seq, CharSequence search) {
        return seq == null || search == null ? -1 : seq.toString().lastIndexOf(search.toString());
    }

    public static boolean isNumeric(CharSequence cs) {
        if (isEmpty(cs)) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    public static String removeStart(String str, String remove) {
        if (isEmpty(str) || isEmpty(remove)) {
            return str;
        }
        return str.startsWith(remove) ? str.substring(remove.length()) : str;
    }

    public static String trimPrefix(String str, String prefix) {
        return removeStart(str, prefix);
    }

    public static String stripPrefix(String str, String prefix) {
        return removeStart(str, prefix);
    }

    public static String nullToEmpty(String str) {
        return str == null ? EMPTY : str;
    }

    public static String orEmpty(String str) {
        return nullToEmpty(str);
    }

    public static <T extends CharSequence> T defaultIfEmpty(T str, T defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    /**
     * Trims the text, drops control characters and collapses runs of white space into one space;
     * "" for null.
     */
    public static String normalize(String str) {
        if (str == null) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder(str.length());
        boolean space = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isWhitespace(ch)) {
                space = sb.length() > 0;
            } else if (!Character.isISOControl(ch)) {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** At most maxWidth characters of the text. */
    public static String truncate(String str, int maxWidth) {
        if (str == null || str.length() <= maxWidth) {
            return str;
        }
        return str.substring(0, Math.max(0, maxWidth));
    }

    /** At most maxWidth characters, ending in "..." where the text was cut. */
    public static String abbreviate(String str, int maxWidth) {
        if (str == null || str.length() <= maxWidth) {
            return str;
        }
        if (maxWidth < 4) {
            return truncate(str, maxWidth);
        }
        return str.substring(0, maxWidth - 3) + "...";
    }

    public static String join(Object[] array, String separator) {
        return array == null ? null : join(Arrays.asList(array), separator);
    }

    public static String join(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = iterable.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o != null) {
                sb.append(o);
            }
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
