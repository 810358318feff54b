/*
 * Turns touches on a FrameLayout into press, click and long-press gestures for GIF recording,
 * reported through GifClickCallback. On ACTION_DOWN it posts itself as a long-press task after 200
 * ms, and a CancelTouchTask after the configured recording time plus 300 ms. ACTION_UP or
 * ACTION_CANCEL sorts the press by how long it was held. It then removes both pending tasks,
 * reports onRelease and restores the black background. The pink background set by a long press
 * therefore lasts only until release.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources14;
import app.player.PlayerRouting;

public class GifClickLayout extends FrameLayout implements Runnable {

    /**
     * Wall-clock time of the last ACTION_DOWN. It is used to measure hold time and as the down
     * time of the synthetic release.
     */
    private long downTime;
    private Runnable cancelTouchTask;
    private tv.danmaku.biliplayer.context.controller.DemandLandscapeController.ShareController shareCallback;
    private GifClickCallback clicker;
    /**
     * Recording length in ms from PlayerRouting config, read once at construction; the
     * auto-release fires 300 ms after it.
     */
    private long delay;

    public GifClickLayout(Context context) {
        this(context, null);
    }

    public GifClickLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifClickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GifClickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize();
    }

    /**
     * Called by each constructor shown, so the cancel task and delay are set before any touch.
     */
    public void initialize() {
        this.cancelTouchTask = this.new CancelTouchTask();
        this.delay = PlayerRouting.PlayerConfig.getRecordingTimeMs();
    }

    /**
     * Long-press task. It fires only if no release came within 200 ms of the down. It turns the
     * background pink when no share controller is set or the controller reports GIF recording as
     * possible.
     */
    public void run() {
        if(this.clicker != null) {
            this.clicker.onLongPress();
        }

        if(this.shareCallback == null || this.shareCallback.isGifRecordable()) {
            this.setBackgroundResource(AppResources14.DrawableIds.shape_roundrect_pink_alpha80);
        }

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(this.clicker != null) {
                    this.clicker.onPress();
                }

                // Both tasks are posted before downTime is recorded; each is removed again on
                // release, so an early release cancels them.
                this.postDelayed(this, 200L);
                // Example: a recording time of 10000 ms forces a release 10300 ms after the down
                // if the finger is still held.
                this.postDelayed(this.cancelTouchTask, this.delay + 300);
                this.downTime = System.currentTimeMillis();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: 150 ms is a click and returns false; 800 ms shows the "too short" tip
                // when recording is possible; 5000 ms hides the view.
                long duration = System.currentTimeMillis() - this.downTime;
                if(duration <= 200L) {
                    if(this.clicker != null) {
                        this.clicker.onClick();
                    }
                    handled = false;
                } else {
                    if(duration <= 1200L) {
                        if(this.clicker != null && this.shareCallback != null && this.shareCallback.isGifRecordable()) {
                            this.clicker.showTips(this.getResources().getString(AppResources14.Strings.gif_tips_3));
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        // With no clicker the view always hides; otherwise clicker.canHide()
                        // decides.
                        if(this.clicker != null?this.clicker.canHide():true) {
                            this.setVisibility(View.INVISIBLE);
                        }

                        handled = true;
                    }
                }

                this.removeCallbacks(this);
                this.removeCallbacks(this.cancelTouchTask);
                if(this.clicker != null) {
                    this.clicker.onRelease(handled);
                }

                this.setBackgroundResource(AppResources14.DrawableIds.shape_roundrect_black_alpha30);
                break;
            default:
                // Moves and other actions go to the normal FrameLayout dispatch.
                handled = super.dispatchTouchEvent(ev);
        }

        return handled;
    }

    public void setClicker(GifClickCallback clicker) {
        this.clicker = clicker;
    }

    public void setShareCallback(tv.danmaku.biliplayer.context.controller.DemandLandscapeController.ShareController shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Builds a filled rectangle (shape 0 is GradientDrawable.RECTANGLE) whose corner radius is dp
     * converted to pixels with the context's display metrics, truncated to an int.
     */
    public static Drawable createRoundDrawable(Context context, int dp, int solidColor) {
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp, context.getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius((float)radius);
        drawable.setShape(0);
        drawable.setColor(solidColor);
        return drawable;
    }

    /**
     * Callbacks from the gesture logic. onRelease receives the same handled value that
     * dispatchTouchEvent returns.
     */
    public interface GifClickCallback {
        void onPress();

        void showTips(String tips);

        void onRelease(boolean handled);

        void onLongPress();

        boolean canHide();

        void onClick();
    }

    // hides the view and feeds a synthetic ACTION_UP once the delay has elapsed
    public class CancelTouchTask implements Runnable {
        /**
         * The synthetic event reuses downTime, so it is measured through the normal release path:
         * callbacks removed, onRelease reported, background reset. Its position is 5 px inside the
         * view's top-left corner in parent coordinates.
         */
        public void run() {
            GifClickLayout.this.setVisibility(View.INVISIBLE);
            GifClickLayout.this.dispatchTouchEvent(MotionEvent.obtain(GifClickLayout.this.downTime, System.currentTimeMillis(), MotionEvent.ACTION_UP, (float)(GifClickLayout.this.getLeft() + 5), (float)(GifClickLayout.this.getTop() + 5), 0));
        }
    }
}
