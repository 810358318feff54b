/*
 * Wraps a Runnable so it can sit in a priority queue, and tells its scheduler after running. Each
 * wrapper takes a creation number from a shared counter, which orders tasks whose runnables can't
 * compare themselves.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

class PrioritizedTask implements Comparable, Runnable {

    private static final AtomicInteger sequence = new AtomicInteger(1);

    final Runnable runnable;
    final Schedulers2.Scheduler2 scheduler;

    final int order;

    public static PrioritizedTask create(Schedulers2.Scheduler2 scheduler, Runnable runnable) {
        return new PrioritizedTask(scheduler, runnable);
    }

    private PrioritizedTask(Schedulers2.Scheduler2 scheduler, Runnable runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
        order = sequence.getAndIncrement();
    }

    @Override
    public void run() {
        runnable.run();
        // Reached only when runnable.run returns normally; an exception skips this callback.
        scheduler.onTaskFinished(this);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareTask((PrioritizedTask) o);
    }

    /**
     * Priority queues take the smallest first. With orders 5 and 3, this gives 3 - 5 = -2, so
     * newer tasks run before older ones.
     */
    public int compareTask(@NonNull PrioritizedTask other) {
        if (runnable instanceof Comparable && other.runnable instanceof Comparable) {
            return ((Comparable) runnable).compareTo(other.runnable);
        } else {
            return other.order - order;
        }
    }
}
