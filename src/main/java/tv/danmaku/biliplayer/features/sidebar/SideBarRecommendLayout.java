/*
 * A frame layout that turns touches into either a click or a leftward swipe and calls the listener
 * in both cases. It consumes every touch event and drags itself and a separate handle view
 * horizontally to follow leftward moves. The listener fires once the drag passes the handle width,
 * or on release. After each gesture both views snap back to zero offset. setHandleView and
 * setClicker must be called before the first touch, since the touch path uses both directly.
 */
package tv.danmaku.biliplayer.features.sidebar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.player.DensityUtils;

public class SideBarRecommendLayout extends FrameLayout {
    private View mHandleView;
    private SwipeClickListener mClickListener;
    /**
     * The handle width, 90dp in pixels; dragging left past it fires the swipe, and releasing more
     * than half of it left of the start also counts.
     */
    private int mHandleWidth;
    /**
     * mDownX is the last tracked x, used for per-move deltas; mDownRawX is where the press began,
     * and it is 0 between gestures.
     */
    private int mDownX, mDownRawX;
    /**
     * Current translation shared by this layout and the handle view.
     */
    private int mOffsetX;
    /**
     * Set once a drag has fired the listener, so the release does not fire it a second time.
     */
    private boolean mTriggered = false;

    public interface SwipeClickListener {
        void onClick();
    }

    public SideBarRecommendLayout(Context context) {
        this(context, null);
    }

    public SideBarRecommendLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarRecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandleWidth();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SideBarRecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHandleWidth();
    }

    public void initHandleWidth() {
        mHandleWidth = (int) DensityUtils.scaleByDensity(getContext(), 90f);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding resets both translations so the next showing starts unshifted.
        if (visibility != View.VISIBLE) {
            setTranslationX(0f);
            if (mHandleView != null) {
                mHandleView.setTranslationX(0f);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen x is used so the layout's own translation does not shift the coordinates.
        int x = (int) ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownRawX = x;
                break;
            case MotionEvent.ACTION_UP:
                int offset = mDownRawX - x;
                // Fires on a plain tap with no net movement, or on a release more than half the
                // handle width left of the start; with a 270px handle, releasing 140px left fires
                // and 100px does not.
                if (!mTriggered && (offset > mHandleWidth / 2 || offset == 0)) {
                    mClickListener.onClick();
                }

                moveBy(-mOffsetX);
                mOffsetX = 0;
                mDownRawX = 0;
                mTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // only follow moves to the left of the down position, until the swipe has triggered
                if ((mDownRawX <= 0 || x <= mDownRawX) && !mTriggered) {
                    int dx = x - mDownX;
                    // The threshold is checked before this move is applied, so the trigger comes
                    // on the first move after the offset has passed -mHandleWidth.
                    if (mOffsetX < -mHandleWidth) {
                        mTriggered = true;
                        mClickListener.onClick();
                        moveBy(-mOffsetX);
                        mOffsetX = 0;
                    } else {
                        moveBy(dx);
                    }
                    mDownX = x;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                moveBy(-mOffsetX);
                mOffsetX = 0;
                mDownRawX = 0;
                mTriggered = false;
                break;
            default:
                break;
        }
        // super is never called, so child views get no touch events; returning true keeps the
        // whole gesture coming here.
        return true;
    }

    private void moveBy(int delta) {
        // Deltas accumulate, so moveBy(-mOffsetX) always brings both views back to zero.
        mOffsetX += delta;
        setTranslationX(mOffsetX);
        mHandleView.setTranslationX(mOffsetX);
    }

    public void setHandleView(View view) {
        mHandleView = view;
    }

    public void setClicker(SwipeClickListener listener) {
        mClickListener = listener;
    }

}
