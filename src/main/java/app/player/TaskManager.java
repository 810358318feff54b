/*
 * Runs keyed tasks on a cached thread pool and lets concurrent callers with the same key share one
 * running task. Tasks are tracked in a list guarded by its own lock. submit either returns a view
 * of an existing task for the key or registers and starts a new one. A task leaves the list when
 * it finishes or when fail is called for its key; after that, a submit with the same key starts a
 * new task.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.media.MediaLog;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

class TaskManager<K, V> {

    /**
     * Holds tasks that are registered and have not yet finished or failed; every access is
     * synchronized on this list.
     */
    private final LinkedList<KeyedFutureTask<K, V>> tasks;
    private final ExecutorService executor;

    public TaskManager() {
        this.tasks = new LinkedList<>();
        // A cached pool reuses idle threads and creates new ones on demand, so resolves for
        // different keys do not queue behind each other; threads are named resolve-thread-#1, #2
        // and so on.
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger sCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "resolve-thread-#" + sCounter.getAndIncrement());
            }
        });
    }

    public Future<V> submit(K key, Callable<V> callable) {
        synchronized (tasks) {
            // Keys are compared with equals. On a match, the existing task is returned wrapped so
            // that this caller cannot cancel it for others, and the given callable is not used.
            for (KeyedFutureTask<K, V> task : tasks) {
                if (task.getKey().equals(key)) {
                    MediaLog.info("ResolveTaskManager", "hit an exist working task, key : " + key);
                    return new NonCancellableFuture<>(task);
                }
            }
            MediaLog.info("ResolveTaskManager", "create a new task, key : " + key);
            // Creating the task under the same lock as the scan keeps two callers with the same
            // key from both starting one; the nested lock in createTask is reentrant.
            return createTask(key, callable);
        }
    }

    private boolean removeTask(KeyedFutureTask<K, V> task) {
        boolean removed = false;
        if (task.getKey() != null) {
            synchronized (tasks) {
                removed = tasks.remove(task);
            }
        }
        return removed;
    }

    @NonNull
    private Future<V> createTask(K key, Callable<V> callable) {
        KeyedFutureTask<K, V> task = new KeyedFutureTask<>(callable);
        task.setKey(key);
        synchronized (tasks) {
            tasks.add(task);
        }
        // The pool runs a TaskCallable wrapper rather than the task itself, so the first caller
        // gets the pool's future, while later callers for the key get the KeyedFutureTask through
        // NonCancellableFuture.
        return executor.submit(new TaskCallable<>(this, task));
    }

    void fail(K key, Exception e) {
        synchronized (tasks) {
            for (KeyedFutureTask<K, V> task : tasks) {
                if (task.getKey().equals(key)) {
                    // Hands the exception to the task through setException and removes it; the
                    // loop stops right after the removal, so the list is not iterated again once
                    // it has been modified.
                    task.setException(e);
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    /**
     * Shared view of a running task: cancel returns false without acting and isCancelled is always
     * false, while isDone and get go to the real task.
     */
    private static class NonCancellableFuture<V> implements Future<V> {

        private Future<V> delegate;

        public NonCancellableFuture(Future<V> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return delegate.get();
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            return delegate.get(timeout, unit);
        }
    }

    private static class TaskCallable<K, V> implements Callable<V> {

        private KeyedFutureTask<K, V> task;
        private TaskManager<K, V> owner;

        public TaskCallable(TaskManager<K, V> owner, KeyedFutureTask<K, V> task) {
            this.task = task;
            this.owner = owner;
        }

        @Override
        public V call() throws Exception {
            try {
                task.run();
                // run executes the work on this pool thread, and get then hands back what that run
                // produced.
                return task.get();
            } finally {
                // Removal happens whether the work returned or threw, so a finished key never
                // blocks a new task; clearing the fields drops this wrapper's hold on the task and
                // the manager.
                owner.removeTask(task);
                task = null;
                owner = null;
            }
        }
    }

}
