/*
 * Declares the scheduler contract that SchedulerExecutor implements, plus a factory for it;
 * callers must call start before execute or schedule.
 */
package app.player;

public class Schedulers2 {

    public interface Scheduler2 {

        void start();

        void execute(Runnable command);

        void schedule(Runnable runnable, long delayed);

        void onTaskFinished(Runnable runnable);

        boolean isRunning();

        void shutdown();
    }

    public static class SchedulerFactory {

        public static SchedulerExecutor create(int corePoolSize) {
            return new SchedulerExecutor(corePoolSize);
        }

    }

}
