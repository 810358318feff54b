/*
 * Shows player toasts as a list anchored at the bottom-start of the player's root view. The
 * constructor builds an InterceptRecyclerView that stacks from the end, spaces items by 4dp and
 * uses a toast item animator. It adds the list to the root at a fixed 160dp height, applies the
 * starting scale and attaches a PlayerToastAdapter. addToast, removeToast and clear forward to
 * that adapter. refresh and updateBottomMargin both overwrite the list's bottom margin, so
 * whichever runs last decides it, and setBottomMargin only stores the value updateBottomMargin
 * reads.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.base.BiliContext;

import java.lang.ref.WeakReference;

import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ScalableToastView;

public class ToastListView extends ScalableToastView {
    /**
     * Held weakly, so when the activity is gone the navigation bar height is treated as 0.
     */
    private WeakReference<Activity> activityRef;
    private InterceptRecyclerView recyclerView;
    private PlayerToastAdapter adapter;
    /**
     * A value of 0 or less selects the default margin computed in updateBottomMargin.
     */
    private int bottomMargin;

    public ToastListView(Activity activity, ViewGroup rootView, boolean theaterMode, Handler handler) {
        if (recyclerView == null) {
            activityRef = new WeakReference<>(activity);
            recyclerView = new InterceptRecyclerView(activity);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            // Items fill from the bottom, so toasts sit against the bottom anchor and grow upward.
            linearLayoutManager.setStackFromEnd(true);

            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new ToastItemAnimator());
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setHorizontalScrollBarEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(false);
            // The 4dp is applied both above and below each item, so neighbouring toasts end up 8dp
            // apart.
            final int decorationPx = (int) DensityUtils8.scaleByDensity(activity, 4F);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, decorationPx, 0, decorationPx);
                }
            });
        }

        if (recyclerView.getParent() == null) {
            // The height is fixed at 160dp while the width wraps its content, so a longer list
            // scrolls inside that box rather than growing.
            int height = (int) DensityUtils8.scaleByDensity(activity, 160);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height,
                    Gravity.START | Gravity.BOTTOM);
            rootView.addView(recyclerView, layoutParams);
        }

        // Theater mode shows the list at 0.8 scale, otherwise at full size.
        applyScale(theaterMode ? 0.8f : 1.0f);

        if (adapter == null) {
            adapter = new PlayerToastAdapter(handler);
            recyclerView.setAdapter(adapter);
        }
    }

    public void addToast(PlayerToast playerToast) {
        if (adapter != null) {
            adapter.addToast(playerToast);
        }

        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        // keep the toast list above its sibling views
        if (recyclerView != null && parent != null) {
            int index = parent.indexOfChild(recyclerView);
            int size = parent.getChildCount();
            // The last child of a FrameLayout draws on top, so the list is reordered only when
            // some sibling comes after it.
            if (index < (size - 1)) {
                recyclerView.bringToFront();
            }
        }
    }

    public void removeToast(PlayerToast playerToast) {
        if (adapter != null) {
            adapter.removeToast(playerToast);
        }
    }

    public void clear() {
        if (adapter != null) {
            adapter.clearToasts();
        }
    }

    public void setAlpha(float alpha) {
        applyScale(alpha);
        // The bottom margin is recomputed after every scale change.
        updateBottomMargin();
    }

    @Override
    public void refresh() {
        if (recyclerView != null) {
            android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            int bottomMarginRcAvoid;
            // Full scale keeps the list 96dp above the bottom edge, and any smaller scale keeps it
            // 28dp above.
            if (scale >= 1.0F) {
                bottomMarginRcAvoid = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 96.0F);
            } else {
                bottomMarginRcAvoid = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 28.0F);
            }
            lp.setMargins(0, 0, 0, bottomMarginRcAvoid);
            recyclerView.setLayoutParams(lp);
            // With the pivot at the top-left, scaling keeps that corner fixed. At 0.8 a 160dp box
            // draws 128dp tall, leaving a gap below it.
            recyclerView.setPivotX(0.0F);
            recyclerView.setPivotY(0.0F);
            recyclerView.setScaleX(scale);
            recyclerView.setScaleY(scale);
        }
    }

    public void setBottomMargin(int margin) {
        this.bottomMargin = margin;
    }

    /**
     * A stored margin above 0 is used as is. Otherwise the margin is 180dp plus the navigation bar
     * height; for example, at density 2 with a 96px bar it is 360 + 96 = 456px.
     */
    private void updateBottomMargin() {
        if (recyclerView != null) {
            Application context = BiliContext.getApplication();
            int margin;
            if (bottomMargin <= 0) {
                float baseMargin = DensityUtils8.scaleByDensity(context, 180.0F);
                float navigationBarHeight;
                // A missing activity, or a bar height of 0 or less, adds nothing to the base
                // margin.
                if (activityRef.get() == null
                        || !((navigationBarHeight = NaviHiderPlayerAdapter.getBottomNavigationBarHeight(activityRef.get())) > 0.0F)) {
                    navigationBarHeight = 0.0F;
                }
                margin = (int) (navigationBarHeight + baseMargin);
            } else {
                margin = bottomMargin;
            }
            android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(0, 0, 0, margin);
            recyclerView.setLayoutParams(lp);
        }
    }
}
