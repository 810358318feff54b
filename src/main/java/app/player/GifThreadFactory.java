/*
 * Thread factory for the GIF executor that makes non-daemon, normal-priority threads named from a
 * per-factory pool number and the given name, e.g. the first factory built with "gif" names its
 * threads pool-1-thread-gif1, pool-1-thread-gif2.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class GifThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    public GifThreadFactory(String name) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = "pool-" + POOL_NUMBER.getAndIncrement() + "-thread-" + name;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // A stack size of 0 leaves the platform default in place.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon()) t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
