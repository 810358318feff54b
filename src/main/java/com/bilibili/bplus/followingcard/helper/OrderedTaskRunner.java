/*
 * Runs tasks that may finish in any order strictly in the order of a fixed key list. Each key gets
 * a slot, and a finished task waits until every earlier key is done or canceled, then runs. The
 * listener fires once the cursor passes the last key. Progress happens only through complete(),
 * which postTask also calls.
 */
package com.bilibili.bplus.followingcard.helper;

import android.util.SparseArray;

public class OrderedTaskRunner {
    private int[] tasks;
    private SparseArray<TaskSlot> slots = new SparseArray<>();
    OnAllDoneListener listener;

    private int index;

    public OrderedTaskRunner(int[] tasks, OnAllDoneListener listener) {
        this.tasks = tasks;
        for (int i = 0; i < tasks.length; i++) {
            slots.put(tasks[i], new TaskSlot());
        }

        this.listener = listener;
    }

    public OrderedTaskRunner(int[] tasks) {
        this(tasks, null);
    }

    /**
     * Clears every slot and rewinds the cursor so the same keys can run again; the listener is
     * kept.
     */
    public void reset() {
        index = 0;
        for (int i = 0; i < tasks.length; i++) {
            slots.get(tasks[i]).task = null;
            slots.get(tasks[i]).state = TaskSlot.STATE_NONE;
        }
    }

    /**
     * The key must be one given to the constructor, because SparseArray.get returns null for any
     * other key.
     */
    public void setTask(int key, Runnable task) {
        slots.get(key).task = task;
        slots.get(key).state = TaskSlot.STATE_READY;
    }

    public synchronized void postTask(int key, Runnable task) {
        setTask(key, task);
        // A null task counts as failed, so its key is skipped instead of blocking later keys.
        complete(key, task == null);
    }

    public synchronized boolean isDone(int key) {
        return slots.get(key).state == TaskSlot.STATE_DONE;
    }

    public synchronized void complete(int key, boolean failed) {
        if (failed) {
            slots.get(key).task = null;
            slots.get(key).state = TaskSlot.STATE_CANCEL;
        } else {
            slots.get(key).state = TaskSlot.STATE_DONE;
        }
        advance();
    }

    /**
     * Example with keys {1, 2}: completing 2 first runs nothing, because key 1 is not done yet.
     * Completing 1 then runs task 1, moves on, runs task 2 through the recursive moveNext, and
     * calls onAllDone.
     */
    private void advance() {
        if (index < tasks.length) {
            final int key = tasks[index];

            if (slots.get(key) != null) {
                if (slots.get(key).state == TaskSlot.STATE_CANCEL) {
                    moveNext();
                }

                if (slots.get(key).state == TaskSlot.STATE_DONE) {
                    if (slots.get(key).task != null) {
                        slots.get(key).task.run();
                        slots.get(key).task = null;
                    }
                    moveNext();
                }
            }
        }
    }

    private void moveNext() {
        index++;
        if (index <= tasks.length - 1) {
            advance();
        } else {
            if (listener != null) {
                listener.onAllDone();
            }
        }
    }

    public interface OnAllDoneListener {
        void onAllDone();
    }

    private class TaskSlot {
        Runnable task;
        int state = STATE_NONE;

        static final int STATE_NONE = 0;
        static final int STATE_READY = 1;
        static final int STATE_CANCEL = 2; // failed or canceled
        static final int STATE_DONE = 3; // completed

        public TaskSlot() {
        }
    }
}
