/*
 * Runs each task's doWork and then its onWorkFinished on one shared background thread, so started
 * tasks run one at a time in start order. If doWork throws, onWorkFinished is skipped.
 */
package app.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SerialWorkTask extends LoggableBase {
	
	private static ExecutorService executor;

	protected abstract void doWork();

	protected abstract void onWorkFinished();

	public void start() {
		// The class lock makes concurrent first calls create only one executor.
		synchronized (SerialWorkTask.class) {
			if (executor == null) {
				// With zero core threads and a 60 second keep-alive, the single thread exits when
				// idle and is recreated on demand. The unbounded queue holds waiting tasks.
				executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doWork();
				onWorkFinished();
			}
		});
	}

}
