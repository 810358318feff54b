package app.player;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The player's debug log: the last entries (tag and message) that the player adapters add, kept
 * in memory beside the app log.
 */
public final class DebugLog {
    private static final int CAPACITY = 200;
    private static final DebugLog INSTANCE = new DebugLog();

    private final ArrayDeque<String> entries = new ArrayDeque<>();

    public static DebugLog getInstance() {
        return INSTANCE;
    }

    public synchronized void addEntry(String tag, String message) {
        if (entries.size() == CAPACITY) {
            entries.removeFirst();
        }
        entries.addLast(tag + ": " + message);
    }

    public void addFormattedEntry(String tag, String format, Object... args) {
        addEntry(tag, String.format(Locale.US, format, args));
    }
}
