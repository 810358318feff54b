/*
 * Replaces HTML entities in a string with the characters they stand for, using a commons-lang
 * LookupTranslator over six entities in all-lower or all-upper case. escape translates only
 * strings that contain '&' and are at most 1024*1024 chars long, writing into a per-thread
 * StringBuilderWriter2 that is emptied after each result is read. Longer strings are logged and,
 * like translations that throw, returned unchanged.
 */
package app.player;

import com.bilibili.api.base.util.BiliLog;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.LookupTranslator;

import java.util.Locale;

/**
 * Both tables are keyed by entity text. Translation turns entities back into characters, for
 * example "&lt;" becomes "<".
 */
public class HtmlEscape {
    private static final CharSequenceTranslator escaper =
            new LookupTranslator(escapeTable());
    private static final CharSequenceTranslator unescaper =
            new LookupTranslator(unescapeTable());

    /**
     * One writer per thread means concurrent calls never share a buffer; each starts with a
     * 1024-char StringBuilder that borrowBuilder can enlarge.
     */
    private static ThreadLocal<StringBuilderWriter2> builders = new ThreadLocal<StringBuilderWriter2>() {

        @Override
        protected StringBuilderWriter2 initialValue() {
            return createWriter();
        }

        protected StringBuilderWriter2 createWriter() {
            return new StringBuilderWriter2(new StringBuilder(1024));
        }
    };

    private static String[][] escapeTable() {
        final String[][] table = {
                {"\"", "&quot;"},
                {"'", "&apos;"},
                {" ", "&nbsp;"},
                {"&", "&amp;"},
                {"<", "&lt;"},
                {">", "&gt;"}};

        // The first half uses upper-case keys and the second half lower-case keys, both mapping to
        // the same character. For example, "&LT;" and "&lt;" both become "<".
        String[][] out = new String[table.length * 2][2];
        // Only all-upper and all-lower keys are built, so a mixed-case entity such as "&Lt;" is
        // not matched and stays in the text.
        for (int i = 0; i < table.length; i++) {
            out[i][0] = table[i][1].toUpperCase(Locale.ENGLISH);
            out[i][1] = table[i][0];
            out[table.length + i][1] = table[i][0];
            out[table.length + i][0] = table[i][1];
        }
        return out;
    }

    /**
     * This has the same layout as escapeTable, except that &quot; maps to a backslash followed by
     * a quote.
     */
    private static String[][] unescapeTable() {
        final String[][] table = {
                {"\\\"", "&quot;"},
                {"'", "&apos;"},
                {" ", "&nbsp;"},
                {"&", "&amp;"},
                {"<", "&lt;"},
                {">", "&gt;"}};
        String[][] out = new String[table.length * 2][2];
        for (int i = 0; i < table.length; i++) {
            out[i][0] = table[i][1].toUpperCase(Locale.ENGLISH);
            out[i][1] = table[i][0];
            out[table.length + i][1] = table[i][0];
            out[table.length + i][0] = table[i][1];
        }
        return out;
    }

    public static String escape(String str) {
        // Without '&' no entity can be present, so the string is returned without using the
        // buffer.
        if (str != null && str.indexOf('&') >= 0) {
            // The limit counts chars: 1,048,576.
            if (str.length() <= 1024 * 1024) {
                try {
                    final StringBuilderWriter2 writer = borrowBuilder(str);
                    escaper.translate(str, writer);
                    final StringBuilder builder = writer.getBuilder();
                    try {
                        return builder.toString();
                    } finally {
                        // The finally block runs after toString has copied the text, so the next
                        // call on this thread starts empty but keeps the grown capacity.
                        builder.setLength(0);
                    }
                } catch (Exception e) {
                    // ignore exception
                }
            } else {
                BiliLog.logWarn("HTMLEscape", "too large string: %d, skip!", str.length());
            }
        }
        return str;
    }

    private static StringBuilderWriter2 borrowBuilder(String input) {
        final StringBuilderWriter2 writer = builders.get();
        StringBuilder builder = writer.getBuilder();
        // Each entity key is longer than the single char it becomes, so output never exceeds the
        // input length and this capacity avoids regrowth.
        builder.ensureCapacity(input.length());
        return writer;
    }
}
