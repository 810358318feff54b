package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The touch layer under the player's controllers. It turns touches into the player's gestures: a
 * horizontal drag is scroll mode 1 (seek; the pointer count tells a two-finger drag), a vertical
 * drag on the left half is mode 5 (brightness) and on the right half mode 6 (volume). The scroll
 * percent is the move over the view's width (mode 1) or height (modes 5 and 6).
 */
public class GestureView extends FrameLayout {

    public interface GestureListener {
        void onTouch(MotionEvent event);

        void onScrollStart(int mode);

        void onScroll(int mode, float percent, int pointerCount, boolean left);

        void onScrollStop(int mode, float percent, boolean left);

        default boolean onSingleTapConfirmed() {
            return false;
        }

        default boolean onDoubleTap() {
            return false;
        }

        default void onTwoFingerDoubleTap() {
        }

        default void onLongPress(MotionEvent event) {
        }
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_BRIGHTNESS = 5;
    public static final int MODE_VOLUME = 6;

    private GestureListener listener;
    private boolean gestureEnabled = true;
    private boolean horizontalGestureEnabled = true;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float percent;
    private boolean left;
    private boolean scaling;
    private long lastTwoFingerDown;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && mode == MODE_NONE) {
                    listener.onLongPress(e);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                scaling = false;
            }
        });
    }

    public void setTouchGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void setHorizontalGestureEnabled(boolean enabled) {
        horizontalGestureEnabled = enabled;
    }

    public boolean isScrolling() {
        return mode != MODE_NONE;
    }

    public boolean isScaling() {
        return scaling;
    }

    public boolean isResizing() {
        return scaling && mode == MODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouch(event);
        }
        if (!gestureEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                left = downX < getWidth() / 2f;
                mode = MODE_NONE;
                percent = 0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    long now = event.getEventTime();
                    if (now - lastTwoFingerDown < ViewConfiguration.getDoubleTapTimeout() && listener != null) {
                        listener.onTwoFingerDoubleTap();
                    }
                    lastTwoFingerDown = now;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (mode == MODE_NONE && !scaling) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        if (horizontalGestureEnabled) {
                            mode = MODE_HORIZONTAL;
                        }
                    } else if (Math.abs(dy) > touchSlop) {
                        mode = left ? MODE_BRIGHTNESS : MODE_VOLUME;
                    }
                    if (mode != MODE_NONE && listener != null) {
                        listener.onScrollStart(mode);
                    }
                }
                if (mode != MODE_NONE) {
                    percent = mode == MODE_HORIZONTAL ? dx / Math.max(1, getWidth()) : dy / Math.max(1, getHeight());
                    if (listener != null) {
                        listener.onScroll(mode, percent, event.getPointerCount(), left);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != MODE_NONE && listener != null) {
                    listener.onScrollStop(mode, percent, left);
                }
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return true;
    }
}
