/*
 * Shows gift items as stacked rows in a container and merges repeats into combo counts. Each
 * flushPending call takes the oldest pending item. If a showing item has the same sender, prop and
 * count, that item takes the new comboCount and is queued as a combo update; otherwise the pending
 * item is queued for insertion. dispatchItems then drops removed and overflowing items, rebinds
 * combo rows in place, removes views, adds new rows, and asks flushScheduler for the next flush.
 * Views live in holders found by a string key and reused from a recycled pool. A row removed from
 * the middle stays as an invisible placeholder.
 */
package com.bilibili.bilibililive.uibase.propstream;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ComboPropStream extends PropStreamBase {
    /**
     * Pairs a ComboPropView with the shared schedule listener; bind stores the item as the view's
     * tag, which the overflow check reads back and removeItem clears.
     */
    static class ComboHolder {
        private ComboPropView view;

        public ComboHolder(ComboPropView view, ScheduleListener listener) {
            this.view = view;
            this.view.setOnScheduleListener(listener);
        }

        private static ComboHolder create(ViewGroup parent, ScheduleListener listener) {
            return new ComboHolder(new ComboPropView(parent.getContext()), listener);
        }

        public void bind(PropItem item) {
            view.setTag(item);
            view.bindItem(item);
        }
    }

    /**
     * Released holders; dispatchItems trims this list to maxShowCount entries.
     */
    private List<ComboHolder> recycledHolders = new ArrayList<>();
    /**
     * Rows in use, keyed by buildKey; the key leaves out comboCount, so a combo update finds its
     * row.
     */
    private Map<String, ComboHolder> holdersByKey = new HashMap<>();

    public ComboPropStream(ViewGroup container) {
        super(container);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // 在礼物入场动画执行完毕之后播放礼物连击动画
        animators.getAnimator(2).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the last child is checked; insertion appends rows with addView, so it is
                // the newest one.
                int childCount = container.getChildCount();
                if (childCount > 0) {
                    View childAt = container.getChildAt(childCount - 1);
                    if (childAt instanceof ComboPropView) {
                        ((ComboPropView) childAt).playPendingCombo();
                    }
                }
            }
        });
    }

    public ComboHolder createHolder(ViewGroup container) {
        return ComboHolder.create(container, scheduleListener);
    }

    public void bindHolder(ComboHolder holder, PropItem item) {
        holder.bind(item);
    }

    public String buildKey(PropItem item) {
        // The three numbers are joined with underscores. For example, sender 12, prop 3 and count
        // 1 give "12_3_1".
        return String.format(Locale.ENGLISH, "%d_%d_%d", item.senderId, item.propId, item.count);
    }

    @Override
    protected void flushPending() {
        if (pendingItems.isEmpty() && insertItems.isEmpty()
                && removeItems.isEmpty() && updatedCombos.isEmpty()) {
            return;
        }
        clearPending();

        if (pendingItems.size() > 0) {
            // One pending item is handled per flush, oldest first; the rest only shorten
            // animations through the pending count below.
            PropItem next = pendingItems.remove(0);

            boolean matched = false;
            // The first showing item with equal sender, prop and count takes the new comboCount
            // instead of adding a row: showing 12_3_1 at combo 4 plus pending 12_3_1 at combo 5
            // leaves one row at combo 5, queued in updatedCombos.
            for (PropItem pattern : showingItems) {
                if (pattern.senderId == next.senderId
                        && pattern.propId == next.propId
                        && pattern.count == next.count) {
                    pattern.comboCount = next.comboCount;
                    matched = true;

                    updatedCombos.add(pattern);
                    break;
                }
            }

            if (!matched) {
                insertItems.add(next);
            }
        }

        // Index 0 gets the fade time, 3 the move time, and 1, 2 and 4 the scale time; index 4 is
        // set only on API level 16 and above.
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
        // Snapshots and then empties the shared queues; forInsertion is final because the delayed
        // runnable reads it.
        final List<PropItem> forInsertion = new ArrayList<>();
        forInsertion.addAll(insertItems);
        insertItems.clear();

        final List<PropItem> forRemoval = new ArrayList<>();
        forRemoval.addAll(removeItems);
        removeItems.clear();

        final List<PropItem> comboItems = new ArrayList<>();
        comboItems.addAll(updatedCombos);
        updatedCombos.clear();

        showingItems.removeAll(forRemoval);

        // A combo update whose item is no longer showing, such as one just removed, becomes an
        // insertion; only the rest are rebound in place.
        if (!comboItems.isEmpty()) {
            List<PropItem> processed = new ArrayList<>();
            for (PropItem comboItem : comboItems) {
                if (!showingItems.contains(comboItem)) {
                    forInsertion.add(comboItem);
                    processed.add(comboItem);
                }
            }

            comboItems.removeAll(processed);
        }

        showingItems.addAll(forInsertion);

        // Overflow comes off the front, where the oldest entries are; clearing the subList also
        // removes them from showingItems. With maxShowCount 3 and 5 items, 2 are moved.
        if (showingItems.size() > maxShowCount) {
            int exceeds = showingItems.size() - maxShowCount;
            List<PropItem> buffer = showingItems.subList(0, exceeds);
            forRemoval.addAll(buffer);
            buffer.clear();
        }

        if (!comboItems.isEmpty()) {
            for (PropItem comboItem : comboItems) {
                ComboHolder holder = holdersByKey.get(buildKey(comboItem));
                if (holder != null) {
                    ComboPropView childView = holder.view;
                    childView.setVisibility(View.VISIBLE);
                    Runnable task = childView.getScheduleTask();
                    // 连击数变化时重新开始计时
                    if (childView.isNewCombo(comboItem)) {
                        handler.removeCallbacks(task);
                        handler.postDelayed(task, 10000);
                    }
                    // isNewCombo is read before this bind because bindItem stores the new
                    // comboCount; bindItem also plays the combo animation when the count changed.
                    bindHolder(holder, comboItem);
                }
            }
        }

        boolean animateRemoval = !forRemoval.isEmpty();
        if (animateRemoval) {
            for (PropItem item : forRemoval) {
                removeItem(item);
            }
        }

        if (recycledHolders.size() > maxShowCount) {
            recycledHolders.subList(maxShowCount, recycledHolders.size()).clear();
        }

        boolean animateInsertion = !forInsertion.isEmpty();
        if (animateInsertion) {
            Runnable insertionRunnable = new Runnable() {
                @Override
                public void run() {
                    // A recycled holder is reused only if its view has no parent, so invisible
                    // placeholders still in the container are skipped.
                    for (int i = 0; i < forInsertion.size(); i++) {
                        PropItem item = forInsertion.get(i);
                        ComboHolder holder = null;
                        if (recycledHolders.size() > 0) {
                            for (ComboHolder candidate : recycledHolders) {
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

                        holdersByKey.put(buildKey(item), holder);
                        ComboPropView childView = holder.view;
                        // Visibility is restored because removeItem may have set the row and its
                        // children INVISIBLE.
                        childView.setVisibility(View.VISIBLE);
                        for (int j = 0; j < childView.getChildCount(); j++) {
                            childView.getChildAt(j).setVisibility(View.VISIBLE);
                        }
                        childView.clearAnimation();
                        childView.setTranslationX(-container.getWidth());
                        bindHolder(holder, item);

                        // Each new row's schedule task is re-posted 10000 ms out.
                        Runnable task = childView.getScheduleTask();
                        handler.removeCallbacks(task);
                        handler.postDelayed(task, 10000);

                        // 移除最靠后的一个已隐藏的礼物
                        int currentChildCount = container.getChildCount();
                        if (currentChildCount > 0) {
                            View head = null;
                            for (int c = currentChildCount - 1; c >= 0; c--) {
                                View child = container.getChildAt(c);
                                if (child.getVisibility() == View.INVISIBLE) {
                                    head = child;
                                    break;
                                }
                            }

                            if (head != null) {
                                container.removeView(head);
                            }
                        }

                        currentChildCount = container.getChildCount();
                        // The new row is measured first if it has no height yet, bounded by the
                        // container width.
                        if (currentChildCount > 0) {
                            int measured = 0;
                            for (int c = 0; c < currentChildCount; c++) {
                                measured += container.getChildAt(c).getMeasuredHeight();
                            }

                            if (childView.getMeasuredHeight() == 0) {
                                childView.measure(
                                        View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            }

                            // 放不下时移除最上面的礼物，并减少可显示的数量
                            if (measured + childView.getMeasuredHeight() > container.getMeasuredHeight()) {
                                // A top child without a PropItem tag, such as a placeholder whose
                                // tag removeItem cleared, is left alone. Otherwise its item is
                                // removed and maxShowCount drops by one, never below 1: 4 becomes
                                // 3.
                                Object tag = container.getChildAt(0).getTag();
                                if (tag != null && tag instanceof PropItem) {
                                    PropItem head = (PropItem) tag;
                                    showingItems.remove(head);
                                    removeItem(head);

                                    maxShowCount = Math.max(1, maxShowCount - 1);
                                }
                            }
                        }

                        container.addView(childView);
                    }
                }
            };

            // After removals, insertion waits the duration of animator 3, the move time, or 0
            // without animators.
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
        // The holder is found by key, so any item with the same sender, prop and count releases
        // the row; with no holder nothing happens.
        String key = buildKey(item);
        ComboHolder holder = holdersByKey.remove(key);

        if (holder != null) {
            recycledHolders.add(holder);

            ComboPropView childView = holder.view;
            childView.clearAnimation();
            childView.setTranslationX(0);
            childView.resetCombo();

            // 在礼物强制移除的时候，解除计时，停止计时任务
            handler.removeCallbacks(childView.getScheduleTask());

            // 这里设置 View 的 Tag 为 null，提前解除对 PropItem 的引用
            childView.setTag(null);

            int index = container.indexOfChild(childView);

            // A top row is removed together with the invisible rows right below it, up to the
            // first visible one: for A (removed), B and C invisible, D visible, A to C are
            // removed.
            if (index == 0) {
                List<View> buffer = new ArrayList<>();

                int childCount = container.getChildCount();
                for (int c = 0; c < childCount; c++) {
                    View sibling = container.getChildAt(c);

                    if (c == 0) {
                        buffer.add(sibling);
                    } else if (sibling.getVisibility() == View.INVISIBLE) {
                        buffer.add(sibling);
                    } else {
                        break;
                    }
                }

                for (View view : buffer) {
                    container.removeView(view);
                }
            } else {
                // Any other index, including -1, hides the view as an INVISIBLE placeholder that
                // keeps its space, and takes the holder out of the pool.
                recycledHolders.remove(holder);
                for (int c = 0; c < childView.getChildCount(); c++) {
                    childView.getChildAt(c).setVisibility(View.INVISIBLE);
                }

                childView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
