package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the app's startup: a "StartUp" span from install (the application's attach) to finish
 * (the main screen's first draw), with named spans inside it (AppInit, SplashShow, StartShow...).
 * finish hands the tree to StartupReporter with the end type: 0 for a normal start, 1 when it was
 * set up by a crash. A click on the splash or a jump from it ends the tracing without a report.
 */
public final class PerfTracer {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CRASH = 1;

    private static StartupItem root;
    private static int endType = TYPE_NORMAL;
    private static boolean enabled;
    private static boolean finished;
    private static final Map<String, StartupItem> running = new HashMap<>();

    private PerfTracer() {
    }

    public static void install() {
        initialize(TYPE_NORMAL);
    }

    public static synchronized void initialize(int type) {
        endType = type;
        enabled = true;
        finished = false;
        running.clear();
        root = new StartupItem("StartUp");
        root.begin();
    }

    public static synchronized boolean isInitialized() {
        return root != null;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void begin(String name) {
        if (root == null || finished) {
            return;
        }
        StartupItem item = root.addChild(name);
        item.begin();
        running.put(name, item);
    }

    public static synchronized void end(String name) {
        StartupItem item = running.remove(name);
        if (item != null) {
            item.end();
        }
    }

    public static void start(String name) {
        begin(name);
    }

    public static void stop(String name) {
        end(name);
    }

    public static void endSection(String name) {
        end(name);
    }

    /**
     * A span measured elsewhere, in milliseconds.
     */
    public static synchronized void record(String name, long duration) {
        if (root == null || finished) {
            return;
        }
        root.addChild(name).setTime(duration);
    }

    public static void recordDuration(String name, long duration) {
        record(name, duration);
    }

    /**
     * A span measured by ElapsedTimer from startTime; elapsed is its length.
     */
    public static void recordSection(String name, long startTime, long elapsed) {
        record(name, elapsed);
    }

    public static synchronized void markClick() {
        enabled = false;
    }

    public static synchronized void markJump() {
        enabled = false;
    }

    public static void finish() {
        StartupItem item;
        int type;
        synchronized (PerfTracer.class) {
            if (root == null || finished) {
                return;
            }
            finished = true;
            item = root;
            type = endType;
            item.end();
        }
        StartupReporter.report(item, type);
    }
}
