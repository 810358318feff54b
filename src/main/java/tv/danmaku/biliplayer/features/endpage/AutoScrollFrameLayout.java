/*
 * Shows a horizontal strip that cycles through charge-rank entries two at a time. setRankResult
 * builds the entries: one summary entry for the whole result, then one per ranked item with a
 * non-empty message, taken from at most the first six items. startScroll either shows a lone entry
 * or, after the next layout pass, binds the left and right layouts and posts a ScrollTask every
 * intervalMs. Each run slides the outgoing layout left by its width while the incoming one returns
 * to translation 0 over 800 ms; when that ends the outgoing view is moved to the end and the two
 * swap roles. The task exists only between attach and detach, so scrolling runs only while
 * attached.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import player.AppResources;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollFrameLayout extends LinearLayout {
    /**
     * Index 0 is always the summary entry, followed by the item entries.
     */
    private List<EndPageChargeLayout.ChargeRankData> rankEntries = new ArrayList<>();
    /**
     * Three seconds between swaps.
     */
    private long intervalMs = 3 * 1000;
    private EndPageChargeLayout leftLayout;
    private EndPageChargeLayout rightLayout;
    private ChargeRankResult rankResult;
    /**
     * Index of the entry shown by whichever layout is currently outgoing; the incoming one shows
     * the next entry.
     */
    private int currentIndex = 0;
    private ViewPropertyAnimator animator;
    private ScrollTask scrollTask;

    public AutoScrollFrameLayout(Context context) {
        this(context, null);
    }

    public AutoScrollFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(AppResources.Layouts.bili_player_layout_auto_scroll, this, true);
        leftLayout = (EndPageChargeLayout) findViewById(AppResources.Ids.left_layout);
        rightLayout = (EndPageChargeLayout) findViewById(AppResources.Ids.right_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        // scheduleScroll returns early while this is null, so nothing is posted before attach.
        scrollTask = new ScrollTask();
        super.onAttachedToWindow();
    }

    public AutoScrollFrameLayout setRankResult(ChargeRankResult result) {
        this.rankResult = result;
        // A null result or a rankCount of zero or less stores the result but keeps the entries
        // from any earlier call.
        if (result == null || result.rankCount <= 0) {
            return this;
        }

        rankEntries.clear();
        rankEntries.add(new EndPageChargeLayout.ChargeRankData(result));

        // At most the first six items are read, and skipped ones are not replaced: eight items
        // with two empty messages among the first six give one summary plus four item entries,
        // five in all.
        int count = this.rankResult.rankList.size() > 6 ? 6 : this.rankResult.rankList.size();
        for (int i = 0; i < count; ++i) {
            ChargeRankItem item = this.rankResult.rankList.get(i);
            if (TextUtils.isEmpty(item.message)) continue;
            rankEntries.add(new EndPageChargeLayout.ChargeRankData(item));
        }
        return this;
    }

    public void startScroll() {
        if (rankEntries == null || rankEntries.size() <= 0) {
            return;
        }

        // One entry can only be the summary, so it sits on the left, the right layout is hidden
        // and nothing scrolls.
        if (rankEntries.size() == 1) {
            leftLayout.setChargeRankResult(rankEntries.get(0));
            rightLayout.setVisibility(GONE);
        } else {
            // Waits for a layout pass so the layouts have widths, which animateSwap uses as the
            // slide distance; the listener removes itself so it runs once, using the older method
            // name before Jelly Bean.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Each start begins again from the summary entry.
                    currentIndex = 0;
                    scheduleScroll(leftLayout, rightLayout);
                }
            });
        }
    }

    /**
     * Holds the current outgoing and incoming layouts, which swap after every slide.
     */
    private class ScrollTask implements Runnable {
        private EndPageChargeLayout left;
        private EndPageChargeLayout right;

        void setPair(EndPageChargeLayout left, EndPageChargeLayout right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public void run() {
            animateSwap(left, right);
            // Wraps around, e.g. with five entries index 4 goes back to 0.
            ++currentIndex;
            currentIndex = currentIndex % rankEntries.size();
        }
    }

    /**
     * Binds the outgoing layout to entry currentIndex and the incoming one to the next, e.g. with
     * three entries and index 2 they show entries 2 and 0. Removing any pending post first keeps
     * only one task queued.
     */
    private void scheduleScroll(EndPageChargeLayout zeroIndexed, EndPageChargeLayout oneIndexed) {
        if (scrollTask == null) {
            return;
        }

        if (rankEntries.size() > 0) {
            zeroIndexed.setChargeRankResult(rankEntries.get(currentIndex % rankEntries.size()));
            oneIndexed.setChargeRankResult(rankEntries.get((currentIndex + 1) % rankEntries.size()));
        }

        scrollTask.setPair(zeroIndexed, oneIndexed);
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, intervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // With the pending post removed and the task nulled, a slide that ends later cannot post
        // again.
        removeCallbacks(scrollTask);
        scrollTask = null;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        rankResult = null;
    }

    private void animateSwap(final EndPageChargeLayout zeroIndexed,
                             final EndPageChargeLayout oneIndexed) {

        // Sliding by the outgoing layout's own width moves it fully off to the left.
        float translationX = zeroIndexed.getWidth();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        zeroIndexed.animate()
                .translationX(-translationX)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // move the outgoing view to the right of the incoming one
                        removeView(zeroIndexed);
                        zeroIndexed.setX(oneIndexed.getWidth());
                        // addView appends it as the last child, so in this horizontal layout it
                        // follows the incoming view.
                        addView(zeroIndexed);

                        // The view that just came in becomes the next outgoing one.
                        scheduleScroll(oneIndexed, zeroIndexed);
                    }
                })
                .setDuration(800L)
                .start();

        // ViewPropertyAnimator keeps its listener between animations, so clearing it stops the end
        // listener this view got while outgoing from firing for this slide too.
        oneIndexed.animate()
                .translationX(0)
                .setInterpolator(interpolator)
                .setListener(null)
                .setDuration(800L)
                .start();
    }
}
