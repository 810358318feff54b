/*
 * Shows gift items as stacked rows without combo merging. Each flushPending call moves the oldest
 * pending item to the insert queue. dispatchItems then removes queued and overflowing items, adds
 * rows from recycled or new holders (after the move time when something was removed), and asks
 * flushScheduler for the next flush. Holders are keyed by the PropItem itself, and removed rows
 * leave the container at once.
 */
package com.bilibili.bilibililive.uibase.propstream;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropStream extends PropStreamBase {
    static class ItemHolder {
        private PropView view;

        public ItemHolder(PropView view, ScheduleListener listener) {
            this.view = view;
            this.view.setOnScheduleListener(listener);
        }

        private static ItemHolder create(ViewGroup parent, ScheduleListener listener) {
            return new ItemHolder(new PropView(parent.getContext()), listener);
        }

        public void bind(PropItem item) {
            view.setTag(item);
            view.bindItem(item);
        }
    }

    private List<ItemHolder> recycledHolders = new ArrayList<>();
    /**
     * Keyed by the PropItem itself rather than by a string built from its fields.
     */
    private Map<PropItem, ItemHolder> holdersByItem = new HashMap<>();

    public PropStream(ViewGroup container) {
        super(container);
    }

    public ItemHolder createHolder(ViewGroup container) {
        return ItemHolder.create(container, scheduleListener);
    }

    public void bindHolder(ItemHolder holder, PropItem item) {
        holder.bind(item);
    }

    @Override
    protected void flushPending() {
        // Unlike the combo stream, only the pending and removal queues are checked.
        if (pendingItems.isEmpty() && removeItems.isEmpty()) {
            return;
        }

        clearPending();

        // One item is handled per flush, oldest first.
        if (pendingItems.size() > 0) {
            insertItems.add(pendingItems.remove(0));
        }

        // Uses the same duration mapping as the combo stream: fade to 0, move to 3, scale to 1, 2
        // and, from API level 16, 4.
        DurationCalculator.Durations durations = durationCalculator.computeDurations(insertItems, pendingItems.size());
        if (animators != null) {
            animators.setDuration(0, durations.fadeDuration);
            animators.setDuration(3, durations.moveDuration);
            animators.setDuration(2, durations.scaleDuration);
            animators.setDuration(1, durations.scaleDuration);
            if (Build.VERSION.SDK_INT >= 16) {
                animators.setDuration(4, durations.scaleDuration);
            }
        }

        dispatchItems();
    }

    private void dispatchItems() {
        final List<PropItem> forInsertion = new ArrayList<>();
        forInsertion.addAll(insertItems);
        insertItems.clear();

        final List<PropItem> forRemoval = new ArrayList<>();
        forRemoval.addAll(removeItems);
        removeItems.clear();

        for (PropItem item : forRemoval) {
            if (showingItems.contains(item)) {
                showingItems.remove(item);
            }
        }

        showingItems.addAll(forInsertion);

        // The oldest entries beyond maxShowCount move to forRemoval; clearing the subList removes
        // them from showingItems. With maxShowCount 3 and 5 items, 2 are moved.
        if (showingItems.size() > maxShowCount) {
            int exceeds = showingItems.size() - maxShowCount;
            List<PropItem> buffer = showingItems.subList(0, exceeds);
            forRemoval.addAll(buffer);
            buffer.clear();
        }

        // Removed views leave the container here, before any insertion, so their holders are
        // detached and reusable right away.
        boolean animateRemoval = !forRemoval.isEmpty();
        if (animateRemoval) {
            for (PropItem item : forRemoval) {
                removeItem(item);
            }

            forRemoval.clear();
        }

        // The pool keeps at most maxShowCount holders.
        if (recycledHolders.size() > maxShowCount) {
            recycledHolders.subList(maxShowCount, recycledHolders.size()).clear();
        }

        boolean animateInsertion = !forInsertion.isEmpty();
        if (animateInsertion) {
            Runnable insertionRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each item reuses the first recycled holder whose view has no parent, or else
                    // a new one, and starts shifted left by the container width.
                    for (int i = 0; i < forInsertion.size(); i++) {
                        PropItem item = forInsertion.get(i);

                        ItemHolder holder = null;
                        if (recycledHolders.size() > 0) {
                            for (ItemHolder candidate : recycledHolders) {
                                if (candidate.view.getParent() == null) {
                                    holder = candidate;
                                    break;
                                }
                            }
                        }

                        if (holder != null) {
                            recycledHolders.remove(holder);
                        } else {
                            holder = createHolder(container);
                        }

                        holdersByItem.put(item, holder);

                        PropView view = holder.view;
                        view.clearAnimation();
                        view.setTranslationX(-container.getWidth());
                        bindHolder(holder, item);

                        // The children's heights are summed, and the new row is measured first if
                        // it has no height yet, with the container width as an upper bound.
                        int currentChildCount = container.getChildCount();
                        if (currentChildCount > 0) {
                            int measured = 0;
                            for (int c = 0; c < currentChildCount; c++) {
                                measured += container.getChildAt(c).getMeasuredHeight();
                            }

                            if (view.getMeasuredHeight() == 0) {
                                view.measure(
                                        View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            }

                            // 放不下时移除最上面的礼物，并减少可显示的数量
                            if (measured + view.getMeasuredHeight() > container.getMeasuredHeight()) {
                                // Only a top child tagged with a PropItem is removed; maxShowCount
                                // then drops by one, never below 1, so 4 becomes 3.
                                Object tag = container.getChildAt(0).getTag();
                                if (tag != null && tag instanceof PropItem) {
                                    PropItem head = (PropItem) tag;
                                    showingItems.remove(head);
                                    removeItem(head);

                                    maxShowCount = Math.max(1, maxShowCount - 1);
                                }
                            }
                        }

                        // Each row's schedule task is posted 5000 ms out, replacing any earlier
                        // posting.
                        Runnable task = view.getScheduleTask();
                        handler.removeCallbacks(task);
                        handler.postDelayed(task, 5000);

                        container.addView(view);
                    }

                    // Clearing the snapshot means the runnable adds nothing if it runs again.
                    forInsertion.clear();
                }
            };

            // After removals, insertion waits the duration of animator 3, or 0 without animators.
            if (animateRemoval) {
                long delay = animators == null ? 0 : animators.getDuration(3);
                container.postDelayed(insertionRunnable, delay);
            } else {
                insertionRunnable.run();
            }
        }

        // The next flush comes after 100 ms without animators. Otherwise it waits the move time if
        // rows were removed plus the scale time if rows were added, e.g. 200 + 150 = 350 ms.
        if (animators == null) {
            flushScheduler.delay(100);
        } else {
            long delay = 0;
            if (animateRemoval) {
                delay += animators.getDuration(3);
            }
            if (animateInsertion) {
                delay += animators.getDuration(2);
            }

            flushScheduler.delay(delay);
        }
    }

    @Override
    protected void removeItem(PropItem item) {
        ItemHolder holder = holdersByItem.get(item);
        // Without a holder there is no view to release.
        if (holder == null) {
            holdersByItem.remove(item);
            return;
        }

        holdersByItem.remove(item);
        // The holder returns to the pool. Its view is reset, its timer cancelled and its tag
        // cleared, and the view is taken out of the container so it is detached for reuse.
        recycledHolders.add(holder);

        PropView view = holder.view;
        view.clearAnimation();
        view.setTranslationX(0);
        handler.removeCallbacks(view.getScheduleTask());
        view.setTag(null);
        container.removeView(view);
    }
}
