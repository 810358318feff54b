/*
 * Acts as the span processor that StartupReporter registers in its static initializer. It rewrites
 * the flat span list in place after collection and before the splash check and upload.
 */
package app.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drops the splash duration spans and applies their durations to the related startup spans.
 */
class SplashSpanProcessor implements StartupReporter.ItemProcessor {

    @Override
    public void process(CopyOnWriteArrayList<StartupReporter.StartupSpan> spans) {
        StartupReporter.StartupSpan startUpSpan = null;
        StartupReporter.StartupSpan realLoadSpan = null;
        StartupReporter.StartupSpan locateSpan = null;
        StartupReporter.StartupSpan splashDurationSpan = null;
        StartupReporter.StartupSpan splashShowSpan = null;
        StartupReporter.StartupSpan startShowSpan = null;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so the removes below do not break the
        // loop. If several spans share a name, the last one seen is the one used.
        for (StartupReporter.StartupSpan span : spans) {
            if ("StartUp".equalsIgnoreCase(span.name)) {
                startUpSpan = span;
            } else if ("AppInit".equalsIgnoreCase(span.name)) {
                realLoadSpan = span;
            } else if ("SplashShow".equalsIgnoreCase(span.name)) {
                splashShowSpan = span;
            } else if ("SplashDuration".equalsIgnoreCase(span.name)) {
                spans.remove(span);
                splashDurationSpan = span;
            } else if ("SplashRealDuration".equalsIgnoreCase(span.name)) {
                spans.remove(span);
                locateSpan = span;
            } else if ("StartShow".equalsIgnoreCase(span.name)) {
                startShowSpan = span;
            }
        }
        // Both StartUp and SplashShow get the splash duration as their baseTime, which is uploaded
        // alongside their own duration.
        if (splashDurationSpan != null) {
            if (startUpSpan != null) {
                startUpSpan.baseTime = splashDurationSpan.duration;
            }
            if (splashShowSpan != null) {
                splashShowSpan.baseTime = splashDurationSpan.duration;
            }
        }
        if (startShowSpan != null) {
            // value keeps the raw StartShow duration before the subtraction. For example, with
            // StartShow 1200 and SplashRealDuration 700, value becomes "1200" and duration becomes
            // 500.
            startShowSpan.value = String.valueOf(startShowSpan.duration);
            startShowSpan.duration = locateSpan == null ? startShowSpan.duration
                    : (startShowSpan.duration - locateSpan.duration);
            // state is 1 if ElapsedTimer is paused at processing time, else 0. The same flag is
            // applied to AppInit and StartUp.
            startShowSpan.state = ElapsedTimer.INSTANCE.isPaused() ? 1 : 0;
        }

        if (realLoadSpan != null) {
            realLoadSpan.state = ElapsedTimer.INSTANCE.isPaused() ? 1 : 0;
        }
        if (startUpSpan != null) {
            startUpSpan.state = ElapsedTimer.INSTANCE.isPaused() ? 1 : 0;
        }
    }

}
