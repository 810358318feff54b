/*
 * Picks fade, move and scale times from the shortest duration of the items about to show and from
 * the pending count. The same Durations object is changed and returned on every call.
 */
package com.bilibili.bilibililive.uibase.propstream;

import java.util.List;

public class DurationCalculator {
    public static class Durations {
        public long fadeDuration;
        public long moveDuration;
        public long scaleDuration;

        public Durations(long fadeDuration, long moveDuration, long scaleDuration) {
            this.fadeDuration = fadeDuration;
            this.moveDuration = moveDuration;
            this.scaleDuration = scaleDuration;
        }
    }

    private long lastInterval = -1;
    private Durations durations = new Durations(200, 200, 150);

    public Durations computeDurations(List<PropItem> shows, int pendings) {
        long minDuration = 0;

        for (PropItem show : shows) {
            // Zero acts as unset, so the first item's duration seeds the minimum.
            minDuration = minDuration == 0 ?
                    show.duration :
                    Math.min(minDuration, show.duration);
        }

        // No items, or no positive minimum, gives the defaults of 200, 200 and 150 ms.
        if (minDuration <= 0) {
            durations.fadeDuration = 200;
            durations.moveDuration = 200;
            durations.scaleDuration = 150;

            return durations;
        }

        // 等待显示的礼物越多，动画越快
        if (pendings > 30) {
            durations.fadeDuration = 88;
            durations.moveDuration = 88;
            durations.scaleDuration = 88;
        } else if (pendings > 10) {
            durations.fadeDuration = 117;
            durations.moveDuration = 117;
            durations.scaleDuration = 117;
        } else {
            // Each time is clamped to 88–200 ms, or 88–150 ms for scale: a minimum of 120 gives
            // 120 for all three, and 1000 gives 200, 200 and 150.
            durations.fadeDuration = Math.max(88, Math.min(minDuration, 200));
            durations.moveDuration = Math.max(88, Math.min(minDuration, 200));
            durations.scaleDuration = Math.max(88, Math.min(minDuration, 150));
        }

        return durations;
    }
}
