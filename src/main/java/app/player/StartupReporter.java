/*
 * Turns a finished tree of startup timings into report events. report posts the work to a handler,
 * which flattens the tree depth-first into spans, runs the registered processors on them, and
 * uploads only when a SplashShow span is present and PerfTracer is enabled. Every uploaded span
 * carries the per-process sessionId, so the events of one launch can be grouped.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.infoeyes.TimeUtils;

import tv.danmaku.android.log.BLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StartupReporter {

    /**
     * Processors run in insertion order; the list is filled only by the static block below.
     */
    private static List<ItemProcessor> processors = new ArrayList<>();
    // 一次会话一个id，用于聚合同一次会话的事件
    private static final String sessionId = UUID.randomUUID().toString();

    static {
        processors.add(new SplashSpanProcessor());
    }

    /**
     * A process's start (the web process's): its report session, the id that groups its events and
     * the span processors, begins with the process rather than with its first report.
     */
    public static void init(Context context) {
        BLog.i("StartupReporter", "session " + sessionId + " of " + context.getPackageName());
    }

    static String getSessionId() {
        return sessionId;
    }

    interface ItemProcessor {

        void process(CopyOnWriteArrayList<StartupSpan> spans);
    }

    /**
     * 收集AppInit及Splash相关的事件上报
     */
    public static void report(StartupItem rootItem, int endType) {
        if (rootItem == null) {
            return;
        }

        // Collection, processing and upload run inside the posted task on the handler obtained for
        // 1, not on the caller's thread. rootItem.finish runs there afterwards, whether or not
        // anything was uploaded.
        HandlerFactory.getHandler(1)
                .post(() -> {
                    CopyOnWriteArrayList<StartupSpan> spans = new CopyOnWriteArrayList<>();
                    collect(0, rootItem, endType, spans);
                    applyProcessors(spans);
                    if (hasSplashShow(spans) && PerfTracer.isEnabled()) {
                        upload(spans);
                    }
                    rootItem.finish();
                });
    }

    /**
     * Pre-order walk: a span is added before its children, and children are visited only from a
     * valid parent. An invalid item therefore drops its whole subtree. Example: a valid root gets
     * level 0, its valid children level 1, and their children level 2.
     */
    private static synchronized void collect(int level, StartupItem curItem, int endType, List<StartupSpan> spans) {
        StartupSpan curSpan = createSpan(curItem, level, endType);
        if (curSpan.isValid()) {
            level++;
            spans.add(curSpan);
            List<StartupItem> children = curItem.getChildren();
            if (children.size() > 0) {
                for (StartupItem child :
                        children) {
                    collect(level, child, endType, spans);
                }
            }
        }
    }

    private static void applyProcessors(CopyOnWriteArrayList<StartupSpan> spans) {
        for (ItemProcessor processor : processors) {
            processor.process(spans);
        }
    }

    private static StartupSpan createSpan(StartupItem item, int level, int endType) {
        StartupSpan startupSpan = new StartupSpan();
        startupSpan.duration = item.getTime();
        startupSpan.name = item.getName();
        startupSpan.level = level;
        startupSpan.type = endType;
        return startupSpan;
    }

    static class StartupSpan {

        long duration = -1;
        long baseTime = 0;
        String name = "";
        private int level = -1;
        private int type = 0;
        String value = "";
        int state = 0;


        boolean isValid() {
            return isDurationValid() &&
                    isLevelValid() && isNameKnown() && isTypeValid();
        }

        private boolean isDurationValid() {
            // The duration must lie strictly between 0 and 30000. The default of -1 or any larger
            // time invalidates the span and, through collect, its descendants.
            return duration > 0 && duration < 30 * 1000;
        }

        private boolean isLevelValid() {
            return level >= 0;
        }

        private boolean isNameKnown() {
            return !TextUtils.isEmpty(name) && EventNames.isKnownEvent(name);
        }

        private boolean isTypeValid() {
            // The endType passed to report must be 0 or 1. Any other value invalidates the root,
            // and nothing is collected.
            return type == 1 || type == 0;
        }

        /**
         * The parameters are positional: duration, name, level, type, value, baseTime, session id,
         * state. Reordering them changes what each uploaded field means.
         */
        String[] toParams() {

            return new String[]{
                    String.valueOf(duration),
                    String.valueOf(name),
                    String.valueOf(level),
                    String.valueOf(type),
                    value,
                    String.valueOf(baseTime),
                    getSessionId(),
                    String.valueOf(state)
            };
        }

    }

    private static boolean hasSplashShow(List<StartupReporter.StartupSpan> spans) {
        boolean hasSplashShow = false;
        for (StartupReporter.StartupSpan span : spans) {
            if ("SplashShow".equalsIgnoreCase(span.name)) {
                hasSplashShow = true;
                break;
            }
        }
        return hasSplashShow;
    }

    private static void upload(List<StartupReporter.StartupSpan> spans) {
        // A single timestamp is taken and formatted with TimeUtils.format4 for every pair, so all
        // spans of one upload share the same time.
        long cTime = System.currentTimeMillis();
        Pair[] evenList = new Pair[spans.size()];
        for (int i = 0; i < spans.size(); i++) {
            StartupSpan startupSpan = spans.get(i);
            Pair pair = Pair.create(TimeUtils.format4(cTime), startupSpan.toParams());
            evenList[i] = pair;
        }
        // All spans go out in one reportPairs call under the same event id.
        InfoEyesManager.getInstance().reportPairs(true, "001141", evenList);
    }

}
