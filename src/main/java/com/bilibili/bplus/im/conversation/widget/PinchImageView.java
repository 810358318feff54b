/*
 * Lets the user drag, pinch-zoom, double-tap zoom and fling a Fresco image. The image is drawn
 * through a display matrix, which fits its actual bounds centred in the view, followed by
 * drawMatrix, which holds the user's transform. onTouchEvent runs a small state machine in
 * pinchMode (0 idle, 1 one-finger drag, 2 pinch) and then passes every event to a GestureDetector
 * for fling, double tap, long press and confirmed single tap. Lifting the fingers after a pinch
 * calls restoreScale, which animates drawMatrix back inside the scale and edge limits with
 * MatrixAnimator. A fling runs FlingAnimator, which calls translateWithinBounds again and again.
 * Temporary Matrix and RectF objects come from static pools in MatrixHelper that every instance
 * shares.
 */
package com.bilibili.bplus.im.conversation.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PinchImageView extends SimpleDraweeView {

    /**
     * Holds the running double-tap or restore animation. While it runs, drags, pinch moves, flings
     * and double taps are ignored.
     */
    private MatrixAnimator currentAnimator;
    private FlingAnimator flingAnimator;
    /**
     * The user's transform, applied in view coordinates after the fit-centre display matrix; the
     * identity means the plain fitted image.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 means a one-finger drag since ACTION_DOWN, and 2 means a pinch since a
     * second pointer went down.
     */
    private int pinchMode = 0;
    /**
     * The last drag point in mode 1 and the current pinch midpoint in mode 2; restoreScale also
     * uses it as its scaling pivot.
     */
    private PointF lastTouch = new PointF();
    /**
     * The pinch midpoint mapped back through the inverse of drawMatrix, so it is the image point
     * under the fingers before the user transform.
     */
    private PointF midPoint = new PointF();
    /**
     * The drawMatrix scale divided by the finger distance at pinch start, so that multiplying it
     * by the current distance gives the new scale.
     */
    private float startScale = 0;
    /**
     * When set, onDraw clips to this rectangle after the transform is concatenated, so it is
     * measured in untransformed image coordinates.
     */
    private RectF mask;
    private GestureDetector gestureDetector;
    private View.OnClickListener clickListener;
    private List<TransformListener> listeners;
    /**
     * Counts nested notifyTransformChanged calls, so that pendingListeners replaces listeners only
     * once no loop over it is running.
     */
    private int notifyDepth;
    private List<TransformListener> pendingListeners;
    private View.OnLongClickListener longClickListener;

    /**
     * The listener is stored instead of being passed to super, and it fires from
     * onSingleTapConfirmed, so a double tap does not also count as a click.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The GestureDetector's onLongPress fires this listener, not the View's own long-click
     * handling.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public PinchImageView(Context context) {
        super(context);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reuses dst after resetting it, or allocates a new matrix. Returns the identity until the
     * image is ready, and otherwise fit-centres the actual image bounds in the view. For example,
     * a 100x50 image in a 200x200 view gets scale 2 and a vertical offset of (200 - 100) / 2 = 50.
     */
    public Matrix getDisplayMatrix(Matrix dst) {

        if (dst == null) {
            dst = new Matrix();
        } else {
            dst.reset();
        }
        if (!isImageReady()) {
            return dst;
        }

        RectF drawable = MatrixHelper.obtainRectF();
        getHierarchy().getActualImageBounds(drawable);

        RectF view = MatrixHelper.obtainRectFWithValues(0, 0, getWidth(), getHeight());
        dst.setRectToRect(drawable, view, Matrix.ScaleToFit.CENTER);

        MatrixHelper.recycleRectF(view);
        MatrixHelper.recycleRectF(drawable);

        return dst;
    }

    /**
     * The result is the display matrix followed by drawMatrix, the same transform that onDraw
     * concatenates onto the canvas.
     */
    public Matrix getTransformMatrix(Matrix dst) {
        Matrix displayMatrix = getDisplayMatrix(dst);
        displayMatrix.postConcat(this.drawMatrix);
        return displayMatrix;
    }

    /**
     * Returns the actual image bounds mapped by the full transform, in view pixels, or an empty
     * rectangle when the image is not ready.
     */
    public RectF getDisplayRect(RectF dst) {

        if (dst == null) {
            dst = new RectF();
        } else {
            dst.setEmpty();
        }
        if (!isImageReady()) {
            return dst;
        }

        Matrix imageMatrix = MatrixHelper.obtainMatrix();
        getTransformMatrix(imageMatrix);

        RectF drawable = MatrixHelper.obtainRectF();
        getHierarchy().getActualImageBounds(drawable);
        dst.set(drawable);
        imageMatrix.mapRect(dst);

        MatrixHelper.recycleMatrix(imageMatrix);

        return dst;
    }

    public RectF getMask() {
        // Returns a copy, so changes made by the caller do not reach the clip used in onDraw.
        return mask != null ? new RectF(mask) : null;
    }

    public int getPinchMode() {
        return pinchMode;
    }

    /**
     * During a pinch this always reports true, so a scrolling parent that asks does not take over
     * the gesture. Otherwise it is true only while the image edge on the requested side lies
     * beyond the view, for example right > width when dir > 0.
     */
    @Override
    public boolean canScrollHorizontally(int dir) {
        if (this.pinchMode == 2) {
            return true;
        }
        RectF displayRect = getDisplayRect(null);
        if (displayRect == null) {
            return false;
        } else if (displayRect.isEmpty()) {
            return false;
        } else if (dir > 0) {
            return displayRect.right > getWidth();
        } else {
            return displayRect.left < 0;
        }
    }

    @Override
    public boolean canScrollVertically(int dir) {
        if (this.pinchMode == 2) {
            return true;
        }
        RectF displayRect = getDisplayRect(null);
        if (displayRect == null) {
            return false;
        } else if (displayRect.isEmpty()) {
            return false;
        } else if (dir > 0) {
            return displayRect.bottom > getHeight();
        } else {
            return displayRect.top < 0;
        }
    }

    /**
     * The depth counter makes a listener swap wait until the outermost loop finishes, so the list
     * is never replaced while it is being iterated.
     */
    private void notifyTransformChanged() {
        if (listeners != null) {
            notifyDepth++;
            for (TransformListener listener : listeners) {
                listener.onTransformChanged(this);
            }
            notifyDepth--;
            if (notifyDepth == 0 && pendingListeners != null) {
                listeners = pendingListeners;
                pendingListeners = null;
            }
        }
    }

    /**
     * The upper scale limit used by doubleTapZoom against its target scale and by restoreScale
     * against the full on-screen scale.
     */
    protected float getMaxScale() {
        return 4.0f;
    }

    /**
     * Returns 4 while origin times scaled is below 4, and otherwise returns origin, which makes
     * double tap switch between zoomed and fitted. For example, origin 0.5 and current 1 give 0.5,
     * which is below 4, so the target is 4; a second tap at current 8 gives exactly 4, so the
     * target falls back to 0.5.
     */
    protected float clampScale(float origin, float scaled) {
        return origin * scaled < 4f ? 4f : origin;
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // onTouchEvent sets pinchMode to 0 on ACTION_UP before handing the event here, so
                // a normal drag release can start a fling.
                if (pinchMode == 0 && (currentAnimator == null || !currentAnimator.isRunning())) {
                    startFling(velocityX, velocityY);
                }
                return true;
            }


            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PinchImageView.this);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // onDoubleTap arrives on the second ACTION_DOWN, after onTouchEvent has already
                // set pinchMode to 1.
                if (pinchMode == 1 && (currentAnimator == null || !currentAnimator.isRunning())) {
                    doubleTapZoom(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(PinchImageView.this);
                }
                return true;
            }
        });
        // Calls super to get past this class's own setScaleType, which does nothing.
        super.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Ignores every outside change, so the scale type stays MATRIX as set in init.
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Saving here and restoring to this count afterwards keeps the transform and the mask clip
        // from affecting anything drawn after this view.
        int count = canvas.save();

        if (isImageReady()) {
            Matrix matrix = MatrixHelper.obtainMatrix();
            getTransformMatrix(matrix);
            canvas.concat(matrix);
            MatrixHelper.recycleMatrix(matrix);
        }

        if (mask != null) {
            canvas.clipRect(mask);
        }

        super.onDraw(canvas);

        canvas.restoreToCount(count);
    }


    /**
     * Every transform routine returns early until there is a drawable, actual image bounds with
     * positive right and bottom, and a view with a non-zero size.
     */
    private boolean isImageReady() {

        RectF drawableRect = MatrixHelper.obtainRectF();
        getHierarchy().getActualImageBounds(drawableRect);
        return getTopLevelDrawable() != null
                && drawableRect.right > 0
                && drawableRect.bottom > 0
                && getWidth() > 0
                && getHeight() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // super still gets the event, but this method always returns true, so the view keeps
        // receiving the rest of the gesture.
        super.onTouchEvent(event);

        // Masking removes the pointer index bits, so pointer actions compare equal to
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing after a pinch animates back into limits; a plain drag needs no restore
            // because translateWithinBounds already clamps it.
            if (pinchMode == 2) {
                restoreScale();
            }
            pinchMode = 0;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // With three or more pointers down, if pointer 0 lifts the pinch is rebuilt from
            // pointers 1 and 2, and if pointer 1 lifts it is rebuilt from 0 and 2. A higher index
            // leaves pointers 0 and 1 in place.
            if (pinchMode == 2 && event.getPointerCount() > 2) {
                if (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                    updatePinchCenter(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                } else if (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 1) {
                    updatePinchCenter(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A touch that lands during a zoom animation neither stops it nor starts a drag, but
            // it does stop a fling.
            if (currentAnimator == null || !currentAnimator.isRunning()) {
                cancelAnimations();
                pinchMode = 1;
                lastTouch.set(event.getX(), event.getY());
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger always ends any animation and fixes a new baseline from pointers 0
            // and 1.
            cancelAnimations();
            pinchMode = 2;
            updatePinchCenter(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        } else if (action == MotionEvent.ACTION_MOVE && (currentAnimator == null || !currentAnimator.isRunning())) {
            if (pinchMode == 1) {
                // The movement since the previous event goes through the edge clamp before
                // lastTouch advances.
                translateWithinBounds(event.getX() - this.lastTouch.x, event.getY() - this.lastTouch.y);
                lastTouch.set(event.getX(), event.getY());
            } else if (pinchMode == 2 && event.getPointerCount() > 1) {
                // For example, if drawMatrix scale was 1 and the fingers started 100px apart,
                // startScale is 0.01, so spreading them to 250px gives a scale of 2.5.
                float distance = MatrixHelper.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                float[] midpoint = MatrixHelper.midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                lastTouch.set(midpoint[0], midpoint[1]);
                scaleAround(midPoint, startScale, distance, lastTouch);
            }
        }

        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Moves drawMatrix by dx and dy, limited so that an image edge never leaves a view edge. There
     * is no movement on an axis where the image is smaller than the view. For example, with left
     * at -30 and dx 50, the image moves only 30 and its left edge stops at 0. Returns whether
     * anything moved, which FlingAnimator uses to stop.
     */
    private boolean translateWithinBounds(float dx, float dy) {

        if (!isImageReady()) {
            return false;
        }
        float restrictedDx = dx;
        float restrictedDy = dy;

        RectF displayRect = MatrixHelper.obtainRectF();
        getDisplayRect(displayRect);
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        if (displayRect.right - displayRect.left < viewWidth) {
            restrictedDx = 0;
        } else if (displayRect.left + dx > 0) {
            if (displayRect.left < 0) {
                restrictedDx = -displayRect.left;
            } else {
                restrictedDx = 0;
            }
        } else if (displayRect.right + dx < viewWidth) {
            if (displayRect.right > viewWidth) {
                restrictedDx = viewWidth - displayRect.right;
            } else {
                restrictedDx = 0;
            }
        }

        if (displayRect.bottom - displayRect.top < viewHeight) {
            restrictedDy = 0;
        } else if (displayRect.top + dy > 0) {
            if (displayRect.top < 0) {
                restrictedDy = -displayRect.top;
            } else {
                restrictedDy = 0;
            }
        } else if (displayRect.bottom + dy < viewHeight) {
            if (displayRect.bottom > viewHeight) {
                restrictedDy = viewHeight - displayRect.bottom;
            } else {
                restrictedDy = 0;
            }
        }

        MatrixHelper.recycleRectF(displayRect);
        this.drawMatrix.postTranslate(restrictedDx, restrictedDy);
        notifyTransformChanged();
        invalidate();
        return restrictedDx != 0 || restrictedDy != 0;
    }

    /**
     * Stores the ratio between the current scale and the finger distance, and the midpoint in
     * image space, for later use by scaleAround.
     */
    private void updatePinchCenter(float x0, float y0, float x1, float y1) {

        startScale = MatrixHelper.getScaleXY(this.drawMatrix)[0] / MatrixHelper.distance(x0, y0, x1, y1);
        float[] center = MatrixHelper.invertMapPoints(MatrixHelper.midpoint(x0, y0, x1, y1), this.drawMatrix);
        midPoint.set(center[0], center[1]);

    }

    /**
     * Replaces drawMatrix with a scale around center followed by a move of center onto offset, so
     * the image point first pinched follows the fingers' midpoint. For example, center (50,50),
     * scale 2 and offset (120,80) put that point at (120,80).
     */
    private void scaleAround(PointF center, float baseScale, float pinchScale, PointF offset) {

        if (!isImageReady()) {
            return;
        }

        float drawScale = pinchScale * baseScale;

        Matrix newDrawMatrix = MatrixHelper.obtainMatrix();
        newDrawMatrix.postScale(drawScale, drawScale, center.x, center.y);
        newDrawMatrix.postTranslate(offset.x - center.x, offset.y - center.y);
        this.drawMatrix.set(newDrawMatrix);
        MatrixHelper.recycleMatrix(newDrawMatrix);
        notifyTransformChanged();
        invalidate();
    }


    /**
     * Picks a target scale with clampScale and bounds it between originScale and getMaxScale. It
     * then scales about the tap point, moves that point to the view centre and corrects the edges.
     * The result is animated from the current drawMatrix.
     */
    private void doubleTapZoom(float x, float y) {
        if (!isImageReady()) {
            return;
        }

        Matrix center = MatrixHelper.obtainMatrix();
        getDisplayMatrix(center);

        float originScale = MatrixHelper.getScaleXY(center)[0];
        float currentScale = MatrixHelper.getScaleXY(this.drawMatrix)[0];
        float realScale = originScale * currentScale;

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float targetMaxScale = getMaxScale();
        float targetRealScale = clampScale(originScale, currentScale);

        if (targetRealScale > targetMaxScale) {
            targetRealScale = targetMaxScale;
        }

        if (targetRealScale < originScale) {
            targetRealScale = originScale;
        }

        Matrix centerMove = MatrixHelper.obtainMatrixCopy(this.drawMatrix);
        // target divided by real is the factor that makes the full on-screen scale equal the
        // target; for example 4 / 0.5 = 8.
        centerMove.postScale(targetRealScale / realScale, targetRealScale / realScale, x, y);
        centerMove.postTranslate(viewWidth / 2f - x, viewHeight / 2f - y);

        // The display matrix combined with the candidate drawMatrix gives the on-screen rectangle
        // that the edge correction below needs.
        Matrix tmpDrawMatrix = MatrixHelper.obtainMatrixCopy(center);
        tmpDrawMatrix.postConcat(centerMove);

        RectF imageRect = MatrixHelper.obtainRectF();
        getHierarchy().getActualImageBounds(imageRect);
        tmpDrawMatrix.mapRect(imageRect);

        float finalDx = 0;
        float finalDy = 0;

        // An axis smaller than the view is centred. For example, a rectangle from 10 to 160 in a
        // 200px view moves by 100 - 85 = 15 and ends up at 25 to 175; otherwise an exposed gap at
        // an edge is closed.
        if (imageRect.right - imageRect.left < viewWidth) {
            finalDx = viewWidth / 2f - (imageRect.right + imageRect.left) / 2f;
        } else if (imageRect.left > 0) {
            finalDx = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            finalDx = viewWidth - imageRect.right;
        }

        if (imageRect.bottom - imageRect.top < viewHeight) {
            finalDy = viewHeight / 2f - (imageRect.bottom + imageRect.top) / 2f;
        } else if (imageRect.top > 0) {
            finalDy = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            finalDy = viewHeight - imageRect.bottom;
        }

        centerMove.postTranslate(finalDx, finalDy);

        cancelAnimations();
        // The animator copies both matrices' values in its constructor, so recycling centerMove
        // right after this is harmless.
        currentAnimator = new MatrixAnimator(this.drawMatrix, centerMove);
        currentAnimator.start();

        MatrixHelper.recycleRectF(imageRect);
        MatrixHelper.recycleMatrix(tmpDrawMatrix);
        MatrixHelper.recycleMatrix(centerMove);

        MatrixHelper.recycleMatrix(center);
    }

    /**
     * Brings the scale back into limits after a pinch. It shrinks by max / real when the full
     * scale exceeds the maximum, for example 4 / 6, and grows drawMatrix back to 1 when it has
     * fallen below fitted size, for example a factor of 2 from 0.5. Both use lastTouch as the
     * pivot, and the edges are then corrected as in doubleTapZoom.
     */
    private void restoreScale() {
        if (!isImageReady()) {
            return;
        }

        Matrix matrix = MatrixHelper.obtainMatrix();
        getTransformMatrix(matrix);
        float realScale = MatrixHelper.getScaleXY(matrix)[0];
        // Despite its name, this holds the x scale of drawMatrix alone.
        float center = MatrixHelper.getScaleXY(this.drawMatrix)[0];

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float originRealScale = 1;
        float maxRealScale = getMaxScale();


        if (realScale > maxRealScale) {
            originRealScale = maxRealScale / realScale;
        }

        if (center * originRealScale < 1) {
            originRealScale = 1 / center;
        }

        // The animation starts only if the scale factor or the edge correction would actually
        // change something.
        boolean dirty = originRealScale != 1;

        Matrix tmpDrawMatrix = MatrixHelper.obtainMatrixCopy(matrix);
        tmpDrawMatrix.postScale(originRealScale, originRealScale, lastTouch.x, lastTouch.y);

        RectF imageRect = MatrixHelper.obtainRectF();
        getHierarchy().getActualImageBounds(imageRect);
        tmpDrawMatrix.mapRect(imageRect);

        float finalDx = 0f;
        float finalDy = 0f;

        if (imageRect.right - imageRect.left < viewWidth) {
            finalDx = viewWidth / 2f - (imageRect.right + imageRect.left) / 2f;
        } else if (imageRect.left > 0) {
            finalDx = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            finalDx = viewWidth - imageRect.right;
        }

        if (imageRect.bottom - imageRect.top < viewHeight) {
            finalDy = viewHeight / 2f - (imageRect.bottom + imageRect.top) / 2f;
        } else if (imageRect.top > 0) {
            finalDy = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            finalDy = viewHeight - imageRect.bottom;
        }

        dirty = dirty || finalDx != 0 || finalDy != 0;

        if (dirty) {

            // The scale and the move are in view coordinates applied after the display matrix, so
            // applying them to drawMatrix alone gives the same screen result that was measured
            // above.
            Matrix tmpDrawMatrix2 = MatrixHelper.obtainMatrixCopy(this.drawMatrix);
            tmpDrawMatrix2.postScale(originRealScale, originRealScale, lastTouch.x, lastTouch.y);
            tmpDrawMatrix2.postTranslate(finalDx, finalDy);
            cancelAnimations();
            currentAnimator = new MatrixAnimator(this.drawMatrix, tmpDrawMatrix2);
            currentAnimator.start();
            MatrixHelper.recycleMatrix(tmpDrawMatrix2);
        }


        MatrixHelper.recycleRectF(imageRect);
        MatrixHelper.recycleMatrix(tmpDrawMatrix);
        MatrixHelper.recycleMatrix(matrix);
    }

    private void startFling(float vx, float vy) {
        if (!isImageReady()) {
            return;
        }
        cancelAnimations();
        // Dividing by 60 turns the detector's pixels per second into roughly pixels per frame at
        // 60 frames per second; for example, 1200 px/s becomes a first step of 20px.
        flingAnimator = new FlingAnimator(vx / 60f, vy / 60f);
        flingAnimator.start();
    }

    /**
     * Setting the fields to null makes the isRunning checks elsewhere treat the view as idle.
     */
    private void cancelAnimations() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Blends each of the nine matrix values from start to end by the animated fraction, writes the
     * result into drawMatrix and redraws; the default duration is 200ms.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] currentValues = new float[9];

        public MatrixAnimator(Matrix start, Matrix end, long duration) {
            super();
            this.setFloatValues(0f, 1f);
            this.setDuration(duration);
            this.addUpdateListener(this);
            start.getValues(startValues);
            end.getValues(endValues);
        }

        public MatrixAnimator(Matrix start, Matrix end) {
            this(start, end, 200);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float value = (float) animation.getAnimatedValue();

            for (int i = 0; i < 9; i++) {
                currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * value;
            }

            drawMatrix.setValues(currentValues);
            notifyTransformChanged();
            invalidate();
        }
    }

    /**
     * Each update moves by the current velocity and then multiplies it by 0.9. The very long
     * duration is only a cap: the animation cancels itself when a move is blocked or the speed
     * falls below 1px. From 20px that takes about 29 updates.
     */
    private class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

        private float[] velocity;

        public FlingAnimator(float vx, float vy) {
            super();
            this.setFloatValues(0f, 1f);
            this.setDuration(1000000);
            this.addUpdateListener(this);
            velocity = new float[]{vx, vy};
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            boolean moved = translateWithinBounds(velocity[0], velocity[1]);

            velocity[0] *= 0.9f;
            velocity[1] *= 0.9f;

            if (!moved || MatrixHelper.distance(0, 0, velocity[0], velocity[1]) < 1f) {
                animation.cancel();
            }
        }
    }

    public static class MatrixHelper {

        /**
         * Static pools shared by every instance, with at most 16 spare objects each, held in an
         * unsynchronized LinkedList.
         */
        private static MatrixPool matrixPool = new MatrixPool(16);
        private static RectFPool rectFPool = new RectFPool(16);

        public static Matrix obtainMatrix() {
            return matrixPool.acquire();
        }

        /**
         * A null source gives a reset identity matrix.
         */
        public static Matrix obtainMatrixCopy(Matrix src) {
            Matrix dst = matrixPool.acquire();
            if (src != null) {
                dst.set(src);
            }
            return dst;
        }

        public static void recycleMatrix(Matrix matrix) {
            matrixPool.release(matrix);
        }

        public static RectF obtainRectF() {
            return rectFPool.acquire();
        }

        public static RectF obtainRectFWithValues(float left, float top, float right, float bottom) {
            RectF rectF = rectFPool.acquire();
            rectF.set(left, top, right, bottom);
            return rectF;
        }

        public static void recycleRectF(RectF rectF) {
            rectFPool.release(rectF);
        }

        public static float distance(float x0, float y0, float x1, float y1) {
            float x = x0 - x1;
            float y = y0 - y1;
            return (float) Math.sqrt(x * x + y * y);
        }

        public static float[] midpoint(float x0, float y0, float x1, float y1) {
            return new float[]{(x0 + x1) / 2f, (y0 + y1) / 2f};
        }

        /**
         * Entries 0 and 4 are the x and y scale factors of the 3x3 matrix; a null matrix gives
         * zeros.
         */
        public static float[] getScaleXY(Matrix matrix) {

            if (matrix != null) {
                float[] values = new float[9];
                matrix.getValues(values);
                return new float[]{values[0], values[4]};
            } else {
                return new float[2];
            }
        }

        /**
         * Maps view-space points back through the inverse of matrix; a null argument gives the
         * point (0,0).
         */
        public static float[] invertMapPoints(float[] points, Matrix matrix) {
            if (points == null || matrix == null) {
                return new float[2];
            }
            Matrix tmp = MatrixHelper.obtainMatrix();
            matrix.invert(tmp);
            float[] result = new float[2];
            tmp.mapPoints(result, points);
            MatrixHelper.recycleMatrix(tmp);
            return result;
        }
    }

    /**
     * acquire hands out a queued object after reset, or a new one if the queue is empty. release
     * queues the object only while fewer than maxSize are held, and ignores null.
     */
    private static abstract class ObjectPool<T> {
        private int maxSize;
        private Queue<T> pool;

        public ObjectPool(int capacity) {
            maxSize = capacity;
            pool = new LinkedList<>();

        }

        public T acquire() {
            return pool.size() == 0 ? create() : reset(pool.poll());
        }

        public void release(T object) {
            if (object != null && pool.size() < maxSize) {
                pool.offer(object);
            }
        }

        protected abstract T reset(T object);

        protected abstract T create();

    }

    /**
     * Pooled matrices are reset to the identity before reuse.
     */
    private static class MatrixPool extends ObjectPool<Matrix> {

        public MatrixPool(int capacity) {
            super(capacity);
        }

        @Override
        protected Matrix create() {
            return createMatrix();
        }

        @Override
        protected Matrix reset(Matrix object) {
            return resetMatrix(object);
        }

        protected Matrix createMatrix() {
            return new Matrix();
        }

        protected Matrix resetMatrix(Matrix matrix) {
            matrix.reset();
            return matrix;
        }
    }

    /**
     * Pooled rectangles are emptied before reuse.
     */
    private static class RectFPool extends ObjectPool<RectF> {

        public RectFPool(int capacity) {
            super(capacity);
        }

        @Override
        protected RectF create() {
            return createRectF();
        }

        @Override
        protected RectF reset(RectF object) {
            return resetRectF(object);
        }

        protected RectF createRectF() {
            return new RectF();
        }

        protected RectF resetRectF(RectF rectF) {
            rectF.setEmpty();
            return rectF;
        }
    }

    /**
     * Called after each change to drawMatrix, from dragging, pinching and every animation frame.
     */
    public interface TransformListener {
        void onTransformChanged(PinchImageView view);
    }
}
