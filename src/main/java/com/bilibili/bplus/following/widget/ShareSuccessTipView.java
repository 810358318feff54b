/*
 * Self-dismissing banner, inflated from a layout onto an 80% black background, that adds itself
 * full width and 40dp tall to a FrameLayout and removes itself 3 seconds later. The Handler ties
 * that delayed removal to the view's lifetime, since detaching clears it.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.AppResources8;

public class ShareSuccessTipView extends RelativeLayout {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the view must be built
     * on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();

    public ShareSuccessTipView(Context context) {
        super(context);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(AppResources8.LayoutRes2.layout_paint_im_share_success_tip, this, true);
        setBackgroundColor(getResources().getColor(AppResources8.ColorRes.black_alpha80));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending dismiss so it does not run after the view has been removed some other
        // way.
        handler.removeCallbacksAndMessages(null);
    }

    public void showIn(ViewGroup container, int gravity) {
        // Any other container type is ignored: the view is not added and no dismiss is scheduled.
        if (container instanceof FrameLayout) {
            // 40dp converted to pixels, e.g. density 3 gives 120 px.
            int height = (int)(getResources().getDisplayMetrics().density * 40.0f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = gravity;
            container.addView(this, params);

            scheduleDismiss();
        }
    }

    private void scheduleDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);

    }

    public void dismiss() {
        // Does nothing when already detached, so a second call, or the timer firing after a manual
        // dismiss, changes nothing.
        ViewParent parent = getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(this);
        }
    }
}
