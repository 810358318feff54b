package app.player;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One timed span of the app's startup (see PerfTracer), with the spans measured inside it.
 * Its time is -1 until it ends or is given.
 */
final class StartupItem {

    /**
     * Decides whether an item counts for a given timeline.
     */
    interface TimelineWrapper {
        boolean accept(StartupItem item);
    }

    private final String name;
    private long startTime = -1;
    private long time = -1;
    private final List<StartupItem> children = new CopyOnWriteArrayList<>();

    StartupItem(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    long getTime() {
        return time;
    }

    List<StartupItem> getChildren() {
        return children;
    }

    void begin() {
        startTime = SystemClock.elapsedRealtime();
    }

    void end() {
        if (startTime >= 0 && time < 0) {
            time = SystemClock.elapsedRealtime() - startTime;
        }
    }

    void setTime(long time) {
        this.time = time;
    }

    StartupItem addChild(String name) {
        StartupItem child = new StartupItem(name);
        children.add(child);
        return child;
    }

    /**
     * Called once the tree has been reported: the spans are dropped.
     */
    void finish() {
        children.clear();
    }
}
