/*
 * Writer that appends everything into one StringBuilder, a new one or the caller's, which
 * getBuilder exposes live. Close and flush do nothing, so the writer keeps working after close.
 */
package app.player;

import java.io.Writer;

/**
 * 写入 StringBuilder 的 Writer
 */
public class StringBuilderWriter2 extends Writer {

    private final StringBuilder builder;

    public StringBuilderWriter2() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter2(StringBuilder builder) {
        // A null builder falls back to a fresh one, so builder is never null.
        this.builder = builder != null ? builder : new StringBuilder();
    }

    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }

    @Override
    public void close() {
        //no-op
    }

    @Override
    public void flush() {
        //no-op
    }

    @Override
    public void write(String value) {
        // A null String or char array is skipped, while append(null) follows StringBuilder and
        // adds the text null.
        if (value != null) {
            builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int length) {
        if (value != null) {
            builder.append(value, offset, length);
        }
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
