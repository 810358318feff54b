package app.player;

import android.support.annotation.RestrictTo;
import android.util.Log;

import java.io.Writer;

/**
 * Reports text passed to this {@link Writer} to {@code Logcat}.  This
 * is useful with various APIs that only take a {@link Writer} as an
 * output sink for logging.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LogcatWriter extends Writer {
    private final String tag;
    /**
     * Holds the current partial line. It is emptied each time an entry is written to Logcat.
     */
    private StringBuilder buffer=new StringBuilder(128);

    /**
     * Constructor, taking the tag to be used for log entries.
     *
     * @param tag the log tag
     */
    public LogcatWriter(String tag) {
        this.tag=tag;
    }

    /**
     * Writes out any buffered text.
     */
    @Override
    public void close() {
        flushBuffer();
    }

    /**
     * Writes out any buffered text.
     */
    @Override
    public void flush() {
        flushBuffer();
    }

    /**
     * Buffers the characters, writing them to {@code Logcat} when
     * a line feed ({@code \n}) is encountered. To force a flush
     * without writing a line feed, call {@link #flush()}.
     */
    @Override
    public void write(char[] cbuf, int off, int len) {
        // Each '\n' ends one log entry and is itself dropped. Empty lines log nothing because
        // flushBuffer skips an empty buffer. For example, "a\n\nb" logs "a" and keeps "b" buffered
        // until flush or close.
        for (int i=0;i<len;i++) {
            char c=cbuf[off+i];

            if (c=='\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }

    private void flushBuffer() {
        if (buffer.length()>0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
}
