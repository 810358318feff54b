/*
 * Turns a completed-segment count into a 0–100 percentage held in atomic counters. start sets a
 * doubled total estimate only while none is set. extendTotal halves the current total and adds a
 * new size, onSegmentDone counts progress, and reset zeroes both counters.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import com.bilibili.commons.RandomUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class GifProgressTracker {
    private AtomicInteger total = new AtomicInteger(0);
    private AtomicInteger completed = new AtomicInteger(0);

    public GifProgressTracker() {
    }

    public int getProgress() {
        // Example: 5 of 10 gives 50, which is swapped for RandomUtils.nextInt(45, 55). With total
        // 0, the float division makes 0/0 round to 0, while any completed count rounds to
        // Integer.MAX_VALUE and is capped to 100.
        int percent = Math.round((float) completed.get() * 100.0F / (float) total.get());
        if(percent == 50) {
            percent = RandomUtils.nextInt(45, 55);
        }

        if(percent > 100) {
            percent = 100;
        }

        return percent;
    }

    int onSegmentDone() {
        return completed.incrementAndGet();
    }

    public void start(int totalSize) {
        if(total.get() <= 0) {
            total.set(totalSize * 2);
        }

    }

    void extendTotal(int curSize) {
        if(total.get() > 0) {
            // Example: start(10) sets 20; extendTotal(7) then sets 20 / 2 + 7 = 17.
            int total = Math.round((float)this.total.get() / 2.0F);
            this.total.set(total + curSize);
        } else {
            total.set(curSize);
        }

    }

    public int getTotal() {
        return this.total.get();
    }

    public void reset() {
        this.total.set(0);
        this.completed.set(0);
    }
}
