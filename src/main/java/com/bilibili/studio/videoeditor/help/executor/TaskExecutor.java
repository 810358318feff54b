package com.bilibili.studio.videoeditor.help.executor;

import java.util.LinkedList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks on a few background threads from a bounded queue, taking the newest or the oldest
 * first (SchedulePolicy); a full queue drops its newest or oldest task, drops the new one, runs
 * it on the caller or throws (OverloadPolicy).
 */
public class TaskExecutor {
    private int threadCount = 1;
    private int queueSize = 16;
    private SchedulePolicy schedulePolicy = SchedulePolicy.FirstInFistRun;
    private OverloadPolicy overloadPolicy = OverloadPolicy.DiscardOldTaskInQueue;
    private final LinkedList<Runnable> queue = new LinkedList<>();
    private int workers;
    private boolean shutdown;

    public void setThreadCount(int threadCount) {
        this.threadCount = Math.max(1, threadCount);
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = Math.max(1, queueSize);
    }

    public void setSchedulePolicy(SchedulePolicy policy) {
        schedulePolicy = policy;
    }

    public void setOverloadPolicy(OverloadPolicy policy) {
        overloadPolicy = policy;
    }

    public void execute(Runnable task) {
        Runnable runOnCaller = task;
        synchronized (this) {
            if (shutdown) return;
            if (queue.size() >= queueSize) {
                switch (overloadPolicy) {
                    case DiscardNewTaskInQueue:
                        queue.removeLast();
                        break;
                    case DiscardOldTaskInQueue:
                        queue.removeFirst();
                        break;
                    case DiscardCurrentTask:
                        return;
                    case ThrowExecption:
                        throw new RejectedExecutionException("queue full");
                    default:
                        task = null;
                        break;
                }
            }
            if (task != null) {
                queue.addLast(task);
                notifyAll();
                if (workers < threadCount) {
                    workers++;
                    new Thread(this::work, "editor-task-" + workers).start();
                }
                return;
            }
        }
        // CallerRuns with a full queue: the task runs here, on the caller's thread.
        runOnCaller.run();
    }

    private void work() {
        while (true) {
            Runnable next;
            synchronized (this) {
                while (queue.isEmpty() && !shutdown) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        workers--;
                        return;
                    }
                }
                if (shutdown) {
                    workers--;
                    return;
                }
                next = schedulePolicy == SchedulePolicy.LastInFirstRun ? queue.removeLast() : queue.removeFirst();
            }
            try {
                next.run();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Drops the queued tasks; the threads end once their running task does. */
    public synchronized void shutdown() {
        shutdown = true;
        queue.clear();
        notifyAll();
    }
}
