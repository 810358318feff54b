/*
 * Shows a 40 dp strip across an activity's content FrameLayout and removes it again after three
 * seconds. showAt adds the view and schedules dismiss on a Handler made in the constructor, and
 * onDetachedFromWindow clears that Handler so the delayed dismiss never runs for a view already
 * gone.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.LiveLog;
import app.player.ResourceIds6;

public class ShareSuccessTip extends RelativeLayout {
    private Handler handler;

    public ShareSuccessTip(Context context) {
        super(context);
        // new Handler() binds to the calling thread's Looper, so the tip has to be built on a
        // thread that has one, normally the main thread.
        this.handler = new Handler();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                ResourceIds6.Layout2.bili_app_live_layout_share_success_tip, this, true);
        setBackgroundColor(getResources().getColor(ResourceIds6.Color2.black_alpha80));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.handler.removeCallbacksAndMessages(null);
    }

    public void showAt(Activity activity, int gravity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // A content view that is not a FrameLayout gets nothing: the tip is not added and no
        // dismiss is scheduled.
        if (parent instanceof FrameLayout) {
            final float scale = getResources().getDisplayMetrics().density;
            int height = (int) (40.0F * scale);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            int parentHeight = parent.getHeight();
            int decorHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // The bottom margin is the gap between the content's bottom and the display height:
            // content at y 0 with height 1700 on a 1920 px display gives 220 px; with density 3
            // the strip is 120 px tall.
            int heightDiff = Math.abs(location[1] + parentHeight - decorHeight);
            params.gravity = gravity;
            params.bottomMargin = heightDiff;
            parent.addView(this, params);
            scheduleDismiss();
        }
    }

    private void scheduleDismiss() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000L);
    }

    public void dismiss() {
        ViewParent parent = getParent();
        // Without a parent this does nothing, so the timer firing after an earlier dismiss has no
        // effect.
        if (parent != null && parent instanceof ViewGroup) {
            LiveLog.logInfo("gift_panel", () -> "20");
            ((ViewGroup) parent).removeView(this);
        }
    }
}
