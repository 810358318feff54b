/*
 * Keeps one shared Format per pattern, time zone and locale, built on first request by the
 * subclass's createFormat and reused after that. Style-based requests are first turned into a
 * pattern string through a static cache, then take the same path as getFormat. Both caches are
 * concurrent maps filled with putIfAbsent, so callers racing on the same key all end up with
 * whichever value was stored first.
 */
package com.bilibili.commons.time;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class DateFormatCache<F extends Format> {
    /**
     * Static, so pattern lookups keyed by (dateStyle, timeStyle, locale) are shared across every
     * subclass instance.
     */
    private final static ConcurrentMap<CacheKey, String> patternCache = new ConcurrentHashMap<>(7);
    /**
     * Per-instance cache keyed by (pattern, zone, locale); its values come only from createFormat.
     */
    private final ConcurrentMap<CacheKey, F> formatCache = new ConcurrentHashMap<>(7);

    public F getDefaultFormat() {
        return getDateTimeFormat(DateFormat.SHORT, DateFormat.SHORT, TimeZone.getDefault(), Locale.getDefault());
    }

    public F getFormat(String pattern, TimeZone timeZone, Locale locale) {
        if (pattern == null) {
            throw new NullPointerException("pattern must not be null");
        }
        // A null zone or locale is replaced by the default before the key is built, so null and
        // the explicit default share one cache entry.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final CacheKey key = new CacheKey(pattern, timeZone, locale);
        F format = formatCache.get(key);
        if (format == null) {
            format = createFormat(pattern, timeZone, locale);
            // Two threads may both miss and both build a format; putIfAbsent keeps the first one
            // stored, and the other thread returns that instead of its own.
            final F oldFormat = formatCache.putIfAbsent(key, format);
            if (oldFormat != null) {
                format = oldFormat;
            }
        }
        return format;
    }

    private F getFormatForStyles(Integer dateStyle, Integer timeStyle, TimeZone timeZone, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final String pattern = getPattern(dateStyle, timeStyle, locale);
        return getFormat(pattern, timeZone, locale);
    }

    F getDateTimeFormat(int dateStyle, int timeStyle, TimeZone timeZone, Locale locale) {
        return getFormatForStyles(dateStyle, timeStyle, timeZone, locale);
    }

    F getDateFormat(int dateStyle, TimeZone timeZone, Locale locale) {
        return getFormatForStyles(dateStyle, null, timeZone, locale);
    }

    F getTimeFormat(int timeStyle, TimeZone timeZone, Locale locale) {
        return getFormatForStyles(null, timeStyle, timeZone, locale);
    }

    /**
     * A null style leaves that part out: a null dateStyle gives a time-only pattern, and a null
     * timeStyle gives a date-only one.
     */
    static String getPattern(Integer dateStyle, Integer timeStyle, Locale locale) {
        final CacheKey key = new CacheKey(dateStyle, timeStyle, locale);
        String pattern = patternCache.get(key);
        try {
            if (pattern == null) {
                DateFormat formatter;
                if (dateStyle == null) {
                    formatter = DateFormat.getTimeInstance(timeStyle, locale);
                } else if (timeStyle == null) {
                    formatter = DateFormat.getDateInstance(dateStyle, locale);
                } else {
                    formatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
                }
                // The pattern is read back through SimpleDateFormat; a locale whose DateFormat is
                // another class raises ClassCastException, which is reported below as
                // IllegalArgumentException.
                pattern = ((SimpleDateFormat)formatter).toPattern();
                final String oldPattern = patternCache.putIfAbsent(key, pattern);
                if (oldPattern != null) {
                    pattern = oldPattern;
                }
            }
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("No date time pattern for locale: " + locale);
        }
        return pattern;
    }

    protected abstract F createFormat(String pattern, TimeZone timeZone, Locale locale);

    private static class CacheKey {
        private final Object[] values;
        private int hashValue;

        /**
         * The varargs array is the key's whole identity; equals compares it element by element
         * with Arrays.equals.
         */
        public CacheKey(Object... values) {
            this.values = values;
        }

        @Override
        public boolean equals(Object obj) {
            return Arrays.equals(values, ((CacheKey)obj).values);
        }

        @Override
        public int hashCode() {
            // The hash is computed once and cached, with zero meaning not yet computed, so a key
            // whose real hash is zero is recomputed on every call. For values a and b the result
            // is a.hashCode() * 7 + b.hashCode(), and null elements add nothing.
            if (hashValue == 0) {
                int result = 0;
                for (Object value : values) {
                    if (value != null) {
                        result = result * 7 + value.hashCode();
                    }
                }
                hashValue = result;
            }
            return hashValue;
        }
    }
}
