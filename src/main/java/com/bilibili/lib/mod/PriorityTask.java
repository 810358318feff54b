/*
 * Base for runnable tasks ordered by priority and steered by bit flags. Status and flags are
 * guarded by the instance lock. Status 3 (suspended) and 4 (final) are terminal for setStatus, and
 * checkInterrupted lets a running task bail out with a ModException once a stop or restart flag is
 * set.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import com.bilibili.lib.mod.exception.ModException;

public abstract class PriorityTask implements Comparable, Runnable {
    private int status = 1;
    private int priority = 2;
    private int flags = 0;

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without a check, so comparing with any non-PriorityTask throws ClassCastException.
        return comparePriority((PriorityTask) o);
    }

    public synchronized void addFlag(int flag) {
        flags |= flag;
    }

    synchronized int getFlags() {
        return flags;
    }

    synchronized boolean isRestarting() {
        return ModFlags.hasFlag2(flags);
    }

    synchronized boolean isStopping() {
        return ModFlags.hasFlag1(flags);
    }

    synchronized boolean isCancelled() {
        return ModFlags.hasFlag4(flags);
    }

    public synchronized void setStatus(int taskStatus) {
        if (taskStatus != status) {
            // For example, a task at status 3 stays at 3 even when setStatus(2) is called.
            if (!isFinal() && !isSuspended()) {
                status = taskStatus;
            }
        }
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized boolean isPending() {
        return status == 1;
    }

    public synchronized boolean isRunning() {
        return status == 2;
    }

    public synchronized boolean isSuspended() {
        return status == 3;
    }

    public synchronized boolean isFinal() {
        return status == 4;
    }

    public synchronized void checkInterrupted() throws ModException {
        if (isStopping()) {
            // The stop check comes first, so with both flags set only 16 is added and the stop
            // message is thrown.
            addFlag(16);
            throw new ModException(10000,"interrupt by stop state");
        }
        if (isRestarting()) {
            addFlag(32);
            throw new ModException(10000,"interrupt by restart state");
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void applyOutcome(@NonNull ModResourceInfo entry) {
        int level = entry.getLevel();
        // Level 1 maps to priority 2, level 2 to 1, and any other level to 0.
        if (level == 1) {
             setPriority(2);
        } else if (level == 2) {
            setPriority(1);
        } else {
            setPriority(0);
        }
    }

    public int comparePriority(@NonNull PriorityTask task) {
        // Reversed subtraction puts higher priority first: this at 2 against another at 0 gives 0
        // - 2 = -2, so this sorts before it.
        return task.getPriority() - getPriority();
    }
}
