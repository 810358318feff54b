/*
 * Supplies two executors: the I/O service from TaskExecutors2, and one static cached pool that
 * creates threads as needed and reuses idle ones.
 */
package app.player;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
  private static ExecutorService cachedPool = Executors.newCachedThreadPool();

  public static ExecutorService ioExecutor() {
    return TaskExecutors2.getExecutorService();
  }

  public static Executor cachedExecutor() {
    return cachedPool;  }
}
