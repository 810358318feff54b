/*
 * Schedules combo models into three display slots mirrored by LiveComboLayout. enqueue() may be
 * called from any thread; it adds the model to a priority queue and starts dispatchTask on a
 * private HandlerThread. Each run of the task dispatches at most one model that is less than a
 * second old, and runs again every 500ms while the queue is non-empty. dispatch() updates the
 * slots list under its lock and posts insertItem or updateItem to the layout. The layout reports
 * removals back through onItemRemoved, which frees slots the same way.
 */
package com.bilibili.norraria.combo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import tv.danmaku.android.log.BLog;

public class LiveComboController implements LiveComboLayout.ItemRemovedListener {
    private Handler workerHandler;
    private HandlerThread workerThread;

    /**
     * Models flagged isPriority come out first; the rest come out by descending priority, so a
     * model with 7 is polled before one with 3.
     */
    private PriorityBlockingQueue<ComboModel> queue = new PriorityBlockingQueue<>(11, (o1, o2) -> {
        if (o1.isPriority) {
            return -1;
        } else if (o2.isPriority) {
            return 1;
        } else {
            return Integer.compare(o2.priority, o1.priority);
        }
    });

    private LiveComboLayout comboLayout;
    private volatile boolean running = false;
    /**
     * Stays -2 until setComboId is called; while it is -2, noPriorityInSlots() reports true
     * without looking at the slots.
     */
    private long comboId = -2;

    /**
     * Holds exactly three entries, indexed like the layout's positions, until release() clears it;
     * every replacement adds one entry and removes one. The removeSecond checks read indexes 1 and
     * 2 directly.
     */
    private final ArrayList<ComboModel> slots;

    public LiveComboController(LiveComboLayout layout) {
        int slotCount = 3;
        this.slots = new ArrayList<>();
        workerThread = new HandlerThread("live combo thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        for (int i = 0; i < slotCount; i++) {
            this.slots.add(ComboConstants.defaultModel);
        }

        this.comboLayout = layout;
        this.comboLayout.setOnRemoveListener(this);
    }

    /**
     * True only when every slot holds a super combo.
     */
    private boolean allSlotsReady() {
        for (ComboModel slot : slots) {
            if (!slot.isSuperCombo()) {
                return false;
            }
        }

        return true;
    }

    private boolean noPriorityInSlots() {
        if (comboId != -2) {
            for (ComboModel slot : slots) {
                if (slot.isPriority) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Synchronized with the end of dispatchTask, so a model added just as the task finds the queue
     * empty either sees running false and posts the task again, or is picked up by the next run.
     */
    public synchronized void enqueue(ComboModel model) {
        if (model != null) {
            queue.add(model);
            if (!running) {
                running = true;
                workerHandler.post(dispatchTask);
            }
        }
    }

    private void dispatch(ComboModel model) {
        if (model != null) {
            synchronized (slots) {
                // While all slots hold super combos, a model that is neither isPriority nor a
                // super combo is dropped.
                if (allSlotsReady() && !model.isPriority && !model.isSuperCombo()) {
                    return;
                }

                boolean noPriorityInSlots = noPriorityInSlots();
                if (model.isPriority) {
                    // show in 1st slot
                    replaceSlot(model, noPriorityInSlots);
                    return;
                }

                // A slot already showing this combo is updated in place; otherwise the model
                // competes for a slot.
                if (!replaceMatching(model)) {
                    replaceBestSlot(model);
                }
            }
        }
    }

    /**
     * A priority model always lands in slot 0. The scan for the first free slot, or else the
     * lowest-priority slot, only decides whether the second slot is collapsed. When slots already
     * hold a priority model, or comboId is still -2 (see noPriorityInSlots), slot 0 is replaced
     * through insertAt.
     */
    private void replaceSlot(ComboModel model, boolean noPriorityInSlots) {
        int priorityModelIndex = -1;
        if (noPriorityInSlots) {
            int minPriority = slots.get(0).priority;
            for (int i = 0, size = slots.size(); i < size; i++) {
                ComboModel slot = slots.get(i);
                if (slot.priority == -1) {
                    priorityModelIndex = i;
                    break;
                }

                if (slot.priority <= minPriority) {
                    priorityModelIndex = i;
                    minPriority = slot.priority;
                }
            }

            boolean removeSecond = priorityModelIndex == 0
                    && slots.get(1).priority == -1
                    && slots.get(2).priority != -1;
            showInSlot(model, 0, removeSecond);
        } else {
            insertAt(0, model);
        }
    }

    /**
     * A slot matches when comboKey, sender and target are all equal; the first match is updated
     * and true is returned.
     */
    private boolean replaceMatching(ComboModel model) {
        for (int i = 0, size = slots.size(); i < size; i++) {
            boolean matching = model.comboKey == slots.get(i).comboKey
                    && model.senderId == slots.get(i).senderId
                    && model.targetId == slots.get(i).targetId;
            if (matching) {
                insertAt(i, model);
                return true;
            }
        }

        return false;
    }

    /**
     * Slots with a higher priority than the model, or shown within the last 2000ms, are skipped.
     * Of the rest, the one with the largest priority gap wins, and the larger timestamp gap breaks
     * ties. Example: a model with priority 5 against slots 3, 1 and 6 takes index 1. If every slot
     * is skipped, the model is dropped.
     */
    private void replaceBestSlot(ComboModel model) {
        int bestIndex = -1;

        long maxTimeGap = 0;
        int maxPriorityGap = -1;

        for (int i = 0, size = slots.size(); i < size; i++) {
            ComboModel slot = slots.get(i);
            if (slot.priority > model.priority) {
                continue;
            }

            if (SystemClock.elapsedRealtime() - slot.lastShowTime <= 2000) {
                continue;
            }

            int priorityGap = model.priority - slot.priority;
            long timeGap = model.timestamp - slot.timestamp;
            if (priorityGap > maxPriorityGap) {
                maxPriorityGap = priorityGap;
                maxTimeGap = timeGap;
                bestIndex = i;
            } else if (priorityGap == maxPriorityGap && timeGap > maxTimeGap) {
                maxPriorityGap = priorityGap;
                maxTimeGap = timeGap;
                bestIndex = i;
            }
        }

        if (bestIndex != -1) {
            boolean removeSecond = bestIndex == 0
                    && slots.get(1).priority == -1
                    && slots.get(2).priority != -1;
            showInSlot(model, bestIndex, removeSecond);
        }
    }

    /**
     * Adding at index and then removing index+1 replaces that slot while keeping the size. With
     * removeSecond, a layout of [new, free, C] becomes [new, C, free] so there is no gap in the
     * middle.
     */
    private void showInSlot(final ComboModel model, final int index, final boolean removeSecond) {
        model.lastShowTime = SystemClock.elapsedRealtime();
        slots.add(index, model);
        slots.remove(1 + index);

        if (removeSecond) {
            slots.remove(1);
            slots.add(ComboConstants.defaultModel);
        }

        comboLayout.post(() -> comboLayout.insertItem(model, index, removeSecond));
    }

    private void insertAt(final int index, final ComboModel model) {
        slots.add(index, model);
        slots.remove(1 + index);

        final boolean removeSecond = index == 0
                && slots.get(1).priority == -1
                && slots.get(2).priority != -1;
        if (removeSecond) {
            slots.remove(1);
            slots.add(ComboConstants.defaultModel);
        }

        comboLayout.post(() -> comboLayout.updateItem(index, model, removeSecond));
    }

    /**
     * Models whose timestamp is 1000ms or more behind the wall clock are discarded and logged. The
     * first fresh one is dispatched, and the loop stops there.
     */
    private Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            long currentTimestamp = System.currentTimeMillis();
            while (!queue.isEmpty()) {
                ComboModel model = queue.poll();
                if (model != null && currentTimestamp - model.timestamp < 1000) {
                    dispatch(model);
                    break;
                }

                BLog.d("LiveComboController", "discard this model");
            }

            synchronized (LiveComboController.this) {
                if (!queue.isEmpty()) {
                    workerHandler.postDelayed(this, 500);
                } else {
                    running = false;
                }
            }
        }
    };

    private void removeSecondSlot() {
        slots.remove(1);
        slots.add(ComboConstants.defaultModel);
    }

    /**
     * When the middle item goes while the first and last are occupied, the last slot moves up and
     * the layout is told to do the same. Any other removal just frees that position; positions at
     * or beyond the list size, such as after release(), are ignored.
     */
    @Override
    public void onItemRemoved(int position) {
        synchronized (slots) {
            if (position < slots.size()) {
                if (position == 1 && slots.get(0).priority != -1 && slots.get(2).priority != -1) {
                    removeSecondSlot();
                    comboLayout.moveSecondItemToEnd();
                    return;
                }

                slots.remove(position);
                slots.add(position, ComboConstants.defaultModel);
            }
        }
    }

    /**
     * Clears the queue and the layout, cancels any pending dispatch, stops the worker thread and
     * empties the slots.
     */
    public void release() {
        queue.clear();
        comboLayout.clearItems();
        workerHandler.removeCallbacks(dispatchTask);
        workerThread.quit();
        synchronized (slots) {
            slots.clear();
        }
    }

    public void setComboId(long comboId) {
        this.comboId = comboId;
    }
}
