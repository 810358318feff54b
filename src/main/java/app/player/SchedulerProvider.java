/*
 * Static access to RxJava schedulers: the Android main thread for UI work and the shared IO pool
 * for blocking work.
 */
package app.player;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final public class SchedulerProvider {

    private static final String[] reportTags = {"scheduler_report"};
    private static final Scheduler[] schedulerCache = new Scheduler[1];

    public static Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
