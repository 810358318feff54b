/*
 * Bottom banner view that inflates its own layout on a translucent background, attaches to a
 * FrameLayout parent at 40dp high, and removes itself three seconds later. The delayed removal
 * runs on a Handler owned by the view, and detaching from the window clears any pending callback.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ShareSuccessTip extends RelativeLayout {

    private Handler handler = new Handler();

    public ShareSuccessTip(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(AppResources8.LayoutRes2.layout_paint_im_share_success_tip, this, true);
        setBackgroundColor(getResources().getColor(AppResources8.ColorRes.black_alpha80));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public void show(ViewGroup contentView, int position) {
        // A parent of any other type is ignored: the tip is not added and no dismissal is
        // scheduled.
        boolean supported = contentView instanceof FrameLayout;
        if (supported) {
            // Example: at density 2.0 the height is 80 px; the cast drops any fraction.
            int height = (int) (40 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lp.gravity = position;
            contentView.addView(this, lp);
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
        ViewParent parent = getParent();
        // Calling this again after removal does nothing, because getParent then returns null.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(this);
        }
    }
}
