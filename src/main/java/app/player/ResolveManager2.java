/*
 * Resolves keyed requests on background threads with two layers of reuse: an expiring LRU cache of
 * finished results, and a TaskManager that lets callers asking for the same key share one running
 * task. resolveCached only reads the cache and returns null on a miss. resolve starts or joins a
 * task, waits up to 35 seconds, caches a non-null result when the request allows it, and turns
 * every failure into a ResolveException. Subclasses can adjust results through postProcess, which
 * is told whether the result came from the cache.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.resolver.exception.ResolveException;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ResolveManager2<K, R> {

    /**
     * Upper bound on how long resolve blocks its caller for one task: 35 * 1000 = 35000 ms.
     */
    private static final long RESOLVE_TASK_TIMEOUT_MS = 35 * 1000;

    private final ExpiringLruCache<K, R> cache;
    private final TaskManager<K, R> taskManager;

    public ResolveManager2(int cacheSize, long cacheExpiredTimeMillis) {
        this.cache = new ExpiringLruCache<>(cacheSize, cacheExpiredTimeMillis);
        this.taskManager = new TaskManager<>();
    }

    /**
     * Returns a cached value only when the request allows caching and the value passes accepts; a
     * rejected cached value stays in the cache, and the call returns null as on a miss.
     */
    public R resolveCached(@NonNull ResolveRequest<K, R> request) {
        R result;
        K key = request.getKey();
        if (request.isCacheAllowed()) {
            result = cache.get(key);
            if (result != null && request.accepts(result)) {
                MediaLog.warn("ResolveResourceManager", "hit media resource cache, key : " + key);
                return postProcess(result, true);
            }
            MediaLog.warn("ResolveResourceManager", "miss media resource cache, key : " + key);
        } else {
            MediaLog.debug("ResolveResourceManager", "not allow resolve cache, key : " + key);
        }
        return null;
    }

    public R resolve(@NonNull ResolveRequest<K, R> request, @NonNull CallableFactory<K, R> factory)
            throws ResolveException {
        R result;
        K key = request.getKey();

        MediaLog.debug("ResolveResourceManager", "start a resolve task, key : " + key);
        // If a task for this key is already running, its shared future is returned and the
        // callable built here is never run.
        Future<R> future = taskManager.submit(key, factory.createCallable(request));
        try {
            result = awaitResult(future, key, request.isCacheAllowed());
        } catch (Exception e) {
            // A failure from future.get arrives wrapped in ExecutionException. The cause is
            // recovered so that a ResolveException thrown by the resolver reaches the caller as
            // itself, and anything else is wrapped once.
            Throwable cause = unwrapExecutionException(e);
            MediaLog.warnWithCause("ResolveResourceManager", "error occurred at resolve task, key : " + key, cause);
            if (cause instanceof ResolveException) {
                throw (ResolveException) cause;
            }
            throw new ResolveException(cause);
        }

        // A non-null result that fails accepts is still returned, only without postProcess; it was
        // already cached in awaitResult if caching was allowed, because caching happens before
        // this check.
        if (result != null && request.accepts(result)) {
            MediaLog.warn("ResolveResourceManager", "resolve task success, key : " + key);
            result = postProcess(result, false);
        }
        return result;
    }

    private R awaitResult(Future<R> future, K key, boolean cachable) throws ExecutionException, ResolveException {
        R result;
        final long startMills = SystemClock.elapsedRealtime();
        try {
            // On timeout or interruption the task is marked failed and removed from TaskManager,
            // so the next caller for this key starts a fresh task instead of joining the stalled
            // one.
            result = future.get(RESOLVE_TASK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException e) {
            taskManager.fail(key, e);
            throw new ResolveException("run resolve task timeout", e);
        }
        if (result != null) {
            // Measures only this caller's wait, not the task's full run time, since a joined task
            // may have started earlier.
            long cost = SystemClock.elapsedRealtime() - startMills;
            MediaLog.info("ResolveResourceManager", String.format(Locale.US, "resolve success,took %dms, key : %s", cost, key));
            if (cachable) {
                cache.put(key, result);
            } else {
                MediaLog.info("ResolveResourceManager", String.format(Locale.US, "resolve success, but skip cache,key : %s", key));
            }
        } else {
            MediaLog.warn("ResolveResourceManager", "resolve finished but empty resource, key : " + key);
        }
        return result;
    }

    public void clear() {
        cache.clear();
    }

    protected R postProcess(R result, boolean fromCache) {
        return result;
    }

    /**
     * Peels nested ExecutionExceptions down to the first cause that is not one, stopping early at
     * an ExecutionException without a cause; any other throwable is returned as it is.
     */
    protected Throwable unwrapExecutionException(Throwable t) {
        while (t instanceof ExecutionException && t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * The key identifies both the cache entry and the running task to share, so requests with
     * equal keys get the same result.
     */
    public interface ResolveRequest<K, R> {

        K getKey();

        boolean accepts(R result);

        boolean isCacheAllowed();
    }

    /**
     * resolve calls this on every call, even when an existing task is reused and the new callable
     * is discarded.
     */
    public interface CallableFactory<K, R> {
        Callable<R> createCallable(ResolveRequest<K, R> request);
    }
}
