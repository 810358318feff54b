/*
 * A 40dip-high banner that inflates its layout over the black_alpha80 colour, attaches itself to
 * an Activity's content frame and removes itself after three seconds. showAt adds the view and
 * schedules the removal on a Handler, and detaching from the window clears any removal still
 * pending.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import tv.danmaku.bili.BLR;

/**
 * ShareSuccessTip
 */

public class ShareSuccessTip2 extends RelativeLayout {
    /**
     * The Handler binds to the thread that constructs the view, and the dismiss callback runs
     * there.
     */
    private Handler handler = new Handler();

    public ShareSuccessTip2(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(BLR.layout.bili_app_layout_share_success_tip, this, true);
        setBackgroundColor(getResources().getColor(BLR.color.black_alpha80));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing every pending callback means a tip removed early never receives a stale dismiss
        // later.
        handler.removeCallbacksAndMessages(null);
    }

    public void showAt(Activity activity, int gravity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If the content view is not a FrameLayout nothing is added and no dismissal is scheduled.
        if (content instanceof FrameLayout) {
            // 40dip converted to pixels, e.g. 120px at density 3.0; the cast drops any fraction.
            int dip = (int) (40 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip);
            int[] positions = new int[2];
            content.getLocationInWindow(positions);
            int bottom = content.getHeight();
            // Gap between the content frame's bottom edge and the screen bottom, e.g. content at
            // y=72 with height 1776 on a 1920px screen gives |1848-1920| = 72px, so a
            // bottom-gravity tip sits above that gap.
            int bottomMargin = Math.abs(bottom + positions[1] - activity.getResources().getDisplayMetrics().heightPixels);
            lp.gravity = gravity;
            lp.bottomMargin = bottomMargin;
            content.addView(this, lp);
            scheduleAutoDismiss();
        }
    }

    private void scheduleAutoDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }


}
