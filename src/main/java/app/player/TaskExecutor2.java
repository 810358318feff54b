package app.player;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor2 extends ThreadPoolExecutor {
    public TaskExecutor2() {
        // One worker thread and an unbounded queue, so tasks run one at a time in submission
        // order.
        super(1, 1, 300, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
