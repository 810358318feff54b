/*
 * Formats strings like String.format while reusing one StringBuilder and one Formatter per thread.
 * Each thread's Formatter writes into that thread's StringBuilder, so format3 empties the builder
 * and then formats into it.
 */
package app.player;

import java.util.Formatter;
import java.util.Locale;

public final class LocaleFormatter {

    private static ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return createBuilder();
        }

        protected StringBuilder createBuilder() {
            return new StringBuilder();
        }
    };

    /**
     * The Formatter wraps the builder from the same thread's builders value, so clearing that
     * builder also clears the Formatter's output.
     */
    private static ThreadLocal<Formatter> formatters = new ThreadLocal<Formatter>() {
        @Override
        protected Formatter initialValue() {
            return createFormatter();
        }

        protected Formatter createFormatter() {
            return new Formatter(builders.get(), Locale.getDefault());
        }
    };

    /**
     * like String.format(Locale.getDefault(), format, args)
     */
    public static String format2(String format, final Object ... args) {
        // The default locale is read on every call, so a locale change takes effect on the next
        // call.
        return format3(Locale.getDefault(), format, args);
    }

    /**
     * like String.format(locale, format, args)
     */
    public static synchronized String format3(final Locale locale, String format, final Object ... args) {
        // Without this reset, each result would begin with the text of every earlier call on the
        // same thread.
        builders.get().setLength(0);
        return formatters.get().format(locale, format, args).toString();
    }
}
