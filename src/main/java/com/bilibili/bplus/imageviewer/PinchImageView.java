package com.bilibili.bplus.imageviewer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The image viewer's page: the conversation's pinch view (pinch, pan, fling, double-tap zoom)
 * with an outer matrix, applied after those gestures in view coordinates, that the viewer sets or
 * animates for its enter and exit transitions and for tall images, a clip rect (view coordinates)
 * that those transitions animate, and dragging a fitted image vertically to close the viewer.
 */
public class PinchImageView extends com.bilibili.bplus.im.conversation.widget.PinchImageView {

    /** Dragging further than this part of the view's height closes the viewer on release. */
    private static final float CLOSE_RATIO = 0.15f;

    public interface DragClosingListener {
        /** 1 when the image rests in place, falling toward 0 as it is dragged away. */
        void onDragProgress(float distanceRatio);

        /** The drag went far enough; swipeToDismiss is true for a drag-and-release. */
        void onDragClose(boolean swipeToDismiss);

        /** A drag started: 1 downward, -1 upward. */
        default void onDragOrientation(int orientation) {
        }

        /** A drag ended short of closing: the image goes back in place over duration ms. */
        default void onDragRestore(int duration) {
        }
    }

    /** The light browser's view of a drag: its start and end, and a close. */
    public interface ImageGestureListener {
        /** forward is false as a drag starts, true as the image goes back in place. */
        void onSwipe(boolean forward);

        void onClose();
    }

    private final Matrix outerMatrix = new Matrix();
    private RectF clipRect;
    private DragClosingListener dragClosingListener;
    private ImageGestureListener imageGestureListener;
    private boolean canCloseByScrollUp = true;
    private boolean tallImage;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragClosingListener(DragClosingListener listener) {
        dragClosingListener = listener;
    }

    public void setImageGestureListener(ImageGestureListener listener) {
        imageGestureListener = listener;
    }

    /** Whether an upward drag may close the viewer too (a downward one always may). */
    public void setCanCloseByScrollUp(boolean canClose) {
        canCloseByScrollUp = canClose;
    }

    /** A tall image scrolls through its height: dragging it never closes the viewer. */
    public void setTallImage(boolean tall, int imageWidth, int imageHeight) {
        tallImage = tall;
    }

    @Override
    public Matrix getTransformMatrix(Matrix dst) {
        Matrix matrix = super.getTransformMatrix(dst);
        matrix.postConcat(outerMatrix);
        return matrix;
    }

    /** The matrix that maps the image to the view as it is drawn now. */
    public Matrix getCurrentImageMatrix(Matrix dst) {
        return getTransformMatrix(dst);
    }

    public Matrix getOuterMatrix(Matrix dst) {
        if (dst == null) {
            dst = new Matrix();
        }
        dst.set(outerMatrix);
        return dst;
    }

    public void setOuterMatrix(Matrix matrix) {
        outerMatrix.set(matrix);
        invalidate();
    }

    public void animateOuterMatrix(Matrix target, long duration) {
        createOuterMatrixAnimator(target, duration).start();
    }

    /** Moves the outer matrix from its current values to target's, value by value. */
    public Animator createOuterMatrixAnimator(Matrix target, long duration) {
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        outerMatrix.getValues(from);
        target.getValues(to);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                now[i] = from[i] + (to[i] - from[i]) * fraction;
            }
            outerMatrix.setValues(now);
            invalidate();
        });
        return animator;
    }

    /** Clips the drawing to a rect that moves from start to end; a null rect draws unclipped. */
    public Animator createClipAnimator(final RectF start, final RectF end, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(animation -> {
            if (start == null || end == null) {
                clipRect = null;
            } else {
                float f = (float) animation.getAnimatedValue();
                clipRect = new RectF(start.left + (end.left - start.left) * f, start.top + (end.top - start.top) * f,
                        start.right + (end.right - start.right) * f, start.bottom + (end.bottom - start.bottom) * f);
            }
            invalidate();
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && canStartDrag(dx, dy)) {
                    dragging = true;
                    if (dragClosingListener != null) {
                        dragClosingListener.onDragOrientation(dy > 0 ? 1 : -1);
                    }
                    if (imageGestureListener != null) {
                        imageGestureListener.onSwipe(false);
                    }
                }
                if (dragging) {
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(dx, dy);
                    setOuterMatrix(matrix);
                    if (dragClosingListener != null) {
                        dragClosingListener.onDragProgress(1f - Math.min(1f, Math.abs(dy) / getHeight()));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getY() - downY) > getHeight() * CLOSE_RATIO;
                    if (close) {
                        if (imageGestureListener != null) {
                            imageGestureListener.onClose();
                        }
                        if (dragClosingListener != null) {
                            dragClosingListener.onDragClose(true);
                        }
                    } else {
                        animateOuterMatrix(new Matrix(), 200L);
                        if (dragClosingListener != null) {
                            dragClosingListener.onDragProgress(1f);
                            dragClosingListener.onDragRestore(200);
                        }
                        if (imageGestureListener != null) {
                            imageGestureListener.onSwipe(true);
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** A one-finger, mostly vertical move of a fitted image that can't scroll that way. */
    private boolean canStartDrag(float dx, float dy) {
        return !tallImage && (dy > 0 || canCloseByScrollUp) && getPinchMode() != 2 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                && !canScrollVertically(dy > 0 ? -1 : 1) && outerMatrix.isIdentity();
    }
}
