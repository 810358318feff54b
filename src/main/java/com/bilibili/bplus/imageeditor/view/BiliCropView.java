/*
 * Hosts a crop image view, a crop overlay and a container of text editor views, and draws all of
 * them through one shared drawMatrix so the whole stack pans and pinch-zooms as a unit.
 * setupListeners links the crop image and the overlay to each other and reports crop state
 * changes. When the crop image's matrix changes, each TextEditorView in editViews is remapped to
 * follow it. onTouchEvent feeds the gesture and scale detectors. On release it animates the stack
 * back to scale 1 or back into view, and it turns short taps into text-view selections. Touch
 * handling stays off until setTouchEnable(true).
 */
package com.bilibili.bplus.imageeditor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import app.player.ImageUtils;
import app.player.OnValueChangeListener;
import app.player.OnCropRectListener;
import app.player.Easing;

import com.bilibili.bplus.imageeditor.R;
import com.bilibili.bplus.imageeditor.view.widget.TextEditorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片裁剪view
 */

public class BiliCropView extends FrameLayout {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private FrameLayout textContainer;
    /**
     * Set only by setInitialized; until then canSave returns false whatever has been edited.
     */
    private boolean initialized = false;

    /**
     * Text views whose quad corners follow the crop image's matrix and are hit-tested by
     * findTextViewAt; this list is kept apart from textContainer's children, which canSave counts
     * instead.
     */
    private ArrayList<TextEditorView> editViews = new ArrayList<>();

    private OnCropStateListener cropStateListener;

    private OnTextViewTouchListener touchReflectListener;

    private OnMatrixChangeListener matrixListener;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Midpoint of the first two pointers, refreshed on each multi-pointer event and used as the
     * pinch focus by ScaleListener in place of the detector's own focus.
     */
    private float focusX;
    private float focusY;

    /**
     * While false, or while an animation runs, onTouchEvent hands events to the FrameLayout
     * default and the detectors see nothing.
     */
    private boolean touchEnabled = false;

    /**
     * True from the start of a snap-back animation until ZoomAnimator's last frame or until the
     * translate animator ends or is cancelled.
     */
    private boolean animating = false;

    private ZoomAnimator zoomAnimator;

    /**
     * Distance the crop rect, in drawMatrix space, must move to come back into view; written by
     * calculateCenterOffset and used by the translate animation.
     */
    private float offsetX, offsetY;

    private boolean touching = false;

    /**
     * Single-pointer down and up positions, used to tell a tap from a drag.
     */
    private float downX, downY;

    private float upX, upY;

    public BiliCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.image_edit_bili_view_container, this, true);//添加一个layout布局 并且attachToRoot(true)
        cropImageView = (GestureCropImageView) findViewById(R.id.new_image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.new_view_overlay);
        textContainer = (FrameLayout) findViewById(R.id.new_image_text_show);

        // One set of styled attributes configures both child views, so recycle must come after
        // both have read it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.image_editor_CropView);
        overlayView.applyAttributes(ta);
        cropImageView.applyAttributes(ta);
        ta.recycle();

        setupListeners();

        // Both detectors receive every event from onTouchEvent while touch is enabled;
        // GestureListener pans drawMatrix and ScaleListener zooms it.
        gestureDetector = new GestureDetector(getContext(), new GestureListener(), null, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public BiliCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called after each scale, rotation or matrix change of the crop image, with whether the image
     * now counts as transformed.
     */
    public interface OnCropStateListener {
        void onCropStateChanged(boolean transformed);
    }

    /**
     * Receives the index into editViews of the tapped text view, or -1 when a tap hits none.
     */
    public interface OnTextViewTouchListener {
        void onItemTouched(int selectedIndex);
    }

    /**
     * Receives the live drawMatrix after every zoom or pan, not a copy.
     */
    public interface OnMatrixChangeListener {
        void onMatrixChanged(Matrix matrix);
    }

    /**
     * 是否处于裁剪状态 改变cropView属性
     *
     * @param cropping 是否cropping状态
     */
    public void setCropMode(boolean cropping) {
        // Cropping turns on touch, gestures and scaling for the image but keeps rotation off, and
        // shows the frame and grid over a dimmed layer.
        if (cropping) {
            cropImageView.setTouchEnabled(true);
            cropImageView.setRotateEnabled(false);
            cropImageView.setGestureEnabled(true);
            cropImageView.setScaleEnabled(true);
            cropImageView.setNeedWarp(true);
            //阴影层属性
            overlayView.setDimmedColor(getResources().getColor(R.color.image_edit_color_default_dimmed));
            overlayView.setFreestyleCropMode(1);
            overlayView.setShowCropFrame(true);
            overlayView.setShowCropGrid(true);
        } else {
            // Leaving crop mode turns all image gestures off, dims with the editor background
            // colour and hides the frame and grid.
            cropImageView.setTouchEnabled(false);
            cropImageView.setRotateEnabled(false);
            cropImageView.setGestureEnabled(false);
            cropImageView.setScaleEnabled(false);
            overlayView.setDimmedColor(getResources().getColor(R.color.image_edit_background_color));
            overlayView.setFreestyleCropMode(2);  //变回去
            overlayView.setShowCropFrame(false);
            overlayView.setShowCropGrid(false);
        }
        // These settings apply in both modes: the image is kept covering the crop bounds with a
        // 500 ms animation, and the grid is 2 by 2.
        cropImageView.setImageToWrapCropBounds(true);
        cropImageView.setImageToWrapCropBoundsAnimDuration(500);

        overlayView.setCircleDimmedLayer(false);
        overlayView.setCropGridColor(getResources().getColor(R.color.image_edit_color_default_crop_grid));
        overlayView.setCropGridColumnCount(2);
        overlayView.setCropGridRowCount(2);
        overlayView.setCropGridStrokeWidth(getResources().getDimensionPixelSize(R.dimen.image_edit_default_crop_grid_stoke_width));
        overlayView.setCropFrameStrokeWidth(getResources().getDimensionPixelSize(R.dimen.image_edit_default_crop_frame_stoke_width));
        overlayView.setCropFrameColor(getResources().getColor(R.color.image_edit_color_default_crop_frame));
    }

    /**
     * create View OnTouch Listener
     */
    private void setupListeners() {
        // Scale and rotation changes of the crop bounds become the overlay's target aspect ratio
        // and rotation, then the crop state is reported.
        cropImageView.setCropBoundsChangeListener(new OnValueChangeListener() {
            @Override
            public void onScaleChanged(float scale) {
                BiliCropView.this.overlayView.setTargetAspectRatio(scale);
                if (cropStateListener != null) {
                    if (cropImageView.isTransformed()) {
                        cropStateListener.onCropStateChanged(true);
                    } else {
                        cropStateListener.onCropStateChanged(false);
                    }
                }
            }

            @Override
            public void onRotationChanged(float rotation) {
                BiliCropView.this.overlayView.setTargetAspectRatioRotation(rotation);
                if (cropStateListener != null) {
                    if (cropImageView.isTransformed()) {
                        cropStateListener.onCropStateChanged(true);
                    } else {
                        cropStateListener.onCropStateChanged(false);
                    }
                }

            }
        });
        // Each matrix change of the crop image is replayed on the text views before the state
        // listener hears of it.
        cropImageView.setTransformMatrixListener((srcMatrix, dstMatrix, degreeDelta, scale) -> {
            this.transformTextViews(srcMatrix, dstMatrix, degreeDelta, scale);
            if (cropStateListener != null) {
                if (cropImageView.isTransformed()) {
                    cropStateListener.onCropStateChanged(true);
                } else {
                    cropStateListener.onCropStateChanged(false);
                }
            }
        });
        // Overlay edits drive the image: a rect still moving goes through setCropRectByRotation, a
        // finished one is applied with setCropRect, and a pinch on the rect scales it around the
        // touch point.
        overlayView.setOverlayViewChangeListener(new OnCropRectListener() {
            @Override
            public void onCropRectChanged(RectF rect) {
                cropImageView.setCropRectByRotation(rect);
            }

            @Override
            public void onCropRectFinished(RectF rect) {
                cropImageView.setCropRect(rect);
            }

            @Override
            public void onCropRectScaled(RectF rect, float touchX, float touchY, float deltaScale) {
                BiliCropView.this.cropImageView.scaleCropRect(rect, touchX, touchY, deltaScale);
            }
        });


    }

    /**
     * Moves every text view by the change from srcMatrix to destMatrix. Its center and four
     * corners are mapped through the inverse of srcMatrix and then forward through destMatrix. The
     * mapped corners replace the view's point list, rotation and scale change by degreeDelta and
     * scale, and the view is shifted by how far its center moved. For example, a center at (200,
     * 300) that lands at (230, 280) adds 30 to translationX and -20 to translationY.
     */
    private void transformTextViews(Matrix srcMatrix, Matrix destMatrix,
                                    float degreeDelta, float scale) {
        Matrix matrix = new Matrix();
        // If srcMatrix can't be inverted, invert returns false and leaves matrix at identity, so
        // that side of the mapping passes points through unchanged.
        srcMatrix.invert(matrix);
        for (TextEditorView textView : editViews) {
            PointF centerSrc = textView.getCenterPoint();
            // Fills the shared centerSrc and pointsSrc arrays; the local centerSrc PointF hides
            // the field, hence the explicit this.centerSrc below. The point list must hold at
            // least four points.
            copyViewPoints(centerSrc, textView.getViewPointList());

            matrix.mapPoints(centerDst, this.centerSrc);
            matrix.mapPoints(pointsDst, pointsSrc);

            destMatrix.mapPoints(centerOut, centerDst);
            destMatrix.mapPoints(pointsOut, pointsDst);

            PointF centerForward = new PointF();
            // A fresh list is built for each view so that no two views share corner objects.
            ArrayList<PointF> quadPoint = new ArrayList<PointF>();

            readBackPoints(centerForward, quadPoint);
            textView.setViewPointList(quadPoint);
            textView.setRotation(textView.getRotation() + degreeDelta);
            textView.setScaleX(textView.getScaleX() * scale);
            textView.setScaleY(textView.getScaleY() * scale);

            float distanceX = centerForward.x - centerSrc.x;
            float distanceY = centerForward.y - centerSrc.y;
            textView.setTranslationX(textView.getTranslationX() + distanceX);
            textView.setTranslationY(textView.getTranslationY() + distanceY);
        }
    }

    /**
     * Scratch buffers reused for every text view: copyViewPoints fills the Src pair,
     * transformTextViews maps Src into Dst and Dst into Out, and readBackPoints reads Out. Corners
     * are packed as x0, y0, x1, y1 and so on, so four corners take eight floats. Because they are
     * shared, these steps must run in that order on one thread.
     */
    private float[] centerSrc = new float[2];
    private float[] pointsSrc = new float[8];
    private float[] centerDst = new float[2];
    private float[] pointsDst = new float[8];

    private void copyViewPoints(PointF centerSrc, List<PointF> quadPoint) {
        this.centerSrc[0] = centerSrc.x;
        this.centerSrc[1] = centerSrc.y;
        for (int i = 0; i < 4; i++) {
            this.pointsSrc[(2 * i)] = quadPoint.get(i).x;
            this.pointsSrc[(2 * i + 1)] = quadPoint.get(i).y;
        }

    }

    private float[] centerOut = new float[2];
    private float[] pointsOut = new float[8];

    /**
     * Appends four new PointF corners to quadPoint, so the caller should pass an empty list.
     */
    private void readBackPoints(PointF centerDst, List<PointF> quadPoint) {
        centerDst.x = this.centerOut[0];
        centerDst.y = this.centerOut[1];
        for (int i = 0; i < 4; i++) {
            PointF point = new PointF();
            point.x = this.pointsOut[(2 * i)];
            point.y = this.pointsOut[(2 * i + 1)];
            quadPoint.add(point);
        }
    }

    /**
     * Returning false lets children show pressed state at once rather than after the tap timeout.
     */
    @Override

    public boolean shouldDelayChildPressedState() {
        return false;
    }


    @NonNull
    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    @NonNull
    public OverlayView getOverlayView() {
        return overlayView;
    }

    @NonNull
    public FrameLayout getTextViewShow() {
        return textContainer;
    }

    /**
     * Returns the live editViews list itself, so changes the caller makes are seen by
     * findTextViewAt and transformTextViews.
     */
    public ArrayList<TextEditorView> getShowContainerList() {
        return this.editViews;
    }

    /**
     * 判断时候能保存图片
     *
     * @return 是否能够保存
     */
    public boolean canSave() {
        // True only after setInitialized, and only when there is at least one text child or the
        // crop image reports a transformation.
        return initialized && (textContainer.getChildCount() != 0 || cropImageView.isTransformed());
    }

    /**
     * cropView 初始化完成 用于判断如何保存图片
     */
    public void setInitialized() {
        this.initialized = true;
    }

    //--------------------touch operation----------------------

    public void resetMatrix() {
        // Back to identity, so children draw unzoomed and unpanned; matrixListener is not called
        // here.
        this.drawMatrix.reset();
        this.postInvalidate();
    }

    public Matrix getOutMatrix() {
        // Returns a copy, so callers can't change drawMatrix through it.
        return new Matrix(drawMatrix);
    }

    public void setOutMatirx(Matrix matrix) {
        // Copies the values in, so later changes to the argument don't reach the view;
        // matrixListener is not notified.
        drawMatrix.set(matrix);
        this.postInvalidate();
    }

    public void setCropViewStateChangeListener(OnCropStateListener listener) {
        this.cropStateListener = listener;
    }

    public void setTouchReflectListener(OnTextViewTouchListener listener) {
        this.touchReflectListener = listener;
    }

    public void setViewMatrixChangeListener(OnMatrixChangeListener listener) {
        this.matrixListener = listener;
    }

    public void setTouchEnable(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean getTouchEnable() {
        return this.touchEnabled;
    }

    public boolean getAnimState() {
        return animating;
    }

    public boolean getTouchState() {
        return touching;
    }

    private float distance(float x, float y, float x1, float y1) {
        return (float) Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || animating) {
            return super.onTouchEvent(event);
        }
        // The masked action decides touching, so it stays true while extra pointers go down and
        // up.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Focus is stored before the scale detector runs, so onScale for this event uses this
        // event's midpoint.
        if (event.getPointerCount() > 1) {
            float focusX = (event.getX(0) + event.getX(1)) / 2;
            float focusY = (event.getY(0) + event.getY(1)) / 2;
            this.focusX = focusX;
            this.focusY = focusY;
        }
        // The gesture detector pans on scroll and the scale detector zooms; both may act on the
        // same event.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // The unmasked action is compared, so only the last pointer leaving starts a snap-back;
        // ACTION_POINTER_UP does not match.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && event.getPointerCount() == 1) { //scale完毕 或者单点松开
            // Zoomed out below 1: ZoomAnimator eases the scale back to 1 and the translation back
            // toward zero over 500 ms.
            if (getCurrentScale() < 1f) { //动画回到屏幕中心
                zoomAnimator = new ZoomAnimator(this, 500, 0, getCurrentScale(), 1.0f, getCurrentTransX(), getCurrentTransY());
                this.postDelayed(zoomAnimator, 0);
                animating = true;
            } else {
                // At scale 1 or more, the crop rect is moved back into view if
                // calculateCenterOffset finds it off-center or past an edge.
                calculateCenterOffset();
                //如果滑出屏幕外 移动回来
                //使用animation移动回来
                if (Float.compare(this.offsetX, 0f) != 0 || Float.compare(this.offsetY, 0f) != 0)  //equal返回0
                {
                    ValueAnimator translateAnimator = ValueAnimator.ofFloat(0F, 1F);
                    translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        // Each update translates by the fraction gained since the previous frame,
                        // so the steps add up to the full offset; with fractions 0.3 and then 0.7
                        // the view moves 0.3 and then 0.4 of the offset.
                        float lastFraction = 0f;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (float) animation.getAnimatedValue();
                            translateBy(BiliCropView.this.offsetX * (fraction - lastFraction), BiliCropView.this.offsetY * (fraction - lastFraction));
                            lastFraction = fraction;
                        }
                    });
                    translateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animating = false;
                        }
                    });
                    translateAnimator.setDuration(500);
                    translateAnimator.start();
                    // Set right after start(); until the animation ends, onTouchEvent ignores
                    // touches.
                    animating = true;
                }
            }
        }
        // A tap is a single-pointer down and up less than 15 px apart; for example, a down at
        // (100, 100) and an up at (108, 110) are about 12.8 px apart and count.
        if (event.getPointerCount() == 1) { //只有单点触摸才会视为点击事件 双指触摸不记为点击
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();
                if (distance(downX, downY, upX, upY) < 15) {
                    // The result may be -1, which is still passed to the listener.
                    int beTouchedItem = findTextViewAt((int) upX, (int) upY);
                    if (touchReflectListener != null) touchReflectListener.onItemTouched(beTouchedItem);
                }
            }
        }
        // Every event is consumed while touch is enabled, even ones the detectors ignore.
        return true;
    }

    /**
     * Builds a new list from textContainer's children and casts each one, so every child must be a
     * TextEditorView.
     */
    public ArrayList<TextEditorView> getChildEditView() {
        ArrayList<TextEditorView> childArr = new ArrayList<>();
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            childArr.add((TextEditorView) textContainer.getChildAt(i));
        }
        return childArr;
    }


    /**
     * Returns the index in editViews of the first text view whose quad, mapped through drawMatrix
     * into this view's touch coordinates, contains (x, y), or -1 if none does. Earlier entries win
     * where quads overlap.
     */
    public int findTextViewAt(int x, int y) {
        if (editViews.size() == 0) {
            return -1;
        }
        RectF boundRect = new RectF();
        Path path = new Path();
        Region region = new Region();
        for (int index = 0; index < editViews.size(); index++) {
            TextEditorView textView = editViews.get(index);
            List<PointF> points = textView.getViewPointList();
            if (points == null) {
                continue;
            }
            points = new ArrayList<>(points);
            ImageUtils.mapPointsByMatrix(points, this.drawMatrix);
            if (points.size() == 4) {
                path.reset();
                path.moveTo(points.get(0).x, points.get(0).y);
                path.lineTo(points.get(1).x, points.get(1).y);
                path.lineTo(points.get(2).x, points.get(2).y);
                path.lineTo(points.get(3).x, points.get(3).y);
                path.close();
                path.computeBounds(boundRect, true);
                // The region is clipped to the path's integer bounds so setPath fills the quad's
                // interior.
                region.setPath(path, new Region((int) boundRect.left, (int) boundRect.top, (int) boundRect.right, (int) boundRect.bottom));
                if (region.contains(x, y)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Applied to the canvas in dispatchDraw, so every child is drawn through it; zoomBy and
     * translateBy post-multiply it and zoomTo replaces it.
     */
    private Matrix drawMatrix = new Matrix();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring keeps the concat from reaching anything drawn after the children.
        int count = canvas.save();
        canvas.concat(drawMatrix);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Scales about the focus point but never lets the scale drop to 0.4 or below: at scale 0.5 a
     * factor of 0.7 would give 0.35, so it is raised to 0.8 and the result is 0.4.
     */
    private void zoomBy(float scaleFactor, float focusX, float focusY) {
        if (scaleFactor == 0) return;
        if (getCurrentScale() * scaleFactor <= 0.4f) {
            scaleFactor = 0.4f / getCurrentScale();
        }
        drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        if (matrixListener != null) {
            matrixListener.onMatrixChanged(this.drawMatrix);
        }
        this.postInvalidate();
    }

    /**
     * Skips a zero move so that listener calls and redraws only follow real changes.
     */
    private void translateBy(float distanceX, float distanceY) {
        if (distanceX == 0 && distanceY == 0) return;
        drawMatrix.postTranslate(distanceX, distanceY);
        if (matrixListener != null) {
            matrixListener.onMatrixChanged(this.drawMatrix);
        }
        this.postInvalidate();
    }

    /**
     * Replaces drawMatrix with a translation to the focus point, then scales it around that point;
     * only ZoomAnimator calls it.
     */
    private void zoomTo(float zoom, float focusX, float focusY) {
        if (zoom == 0) return;
        drawMatrix.setTranslate(focusX, focusY);
        drawMatrix.postScale(zoom / getCurrentScale(), zoom / getCurrentScale(), focusX, focusY);

        if (matrixListener != null) {
            matrixListener.onMatrixChanged(this.drawMatrix);
        }
        this.postInvalidate();
    }

    private float getCurrentScale() {
        return ImageUtils.getScale(drawMatrix);
    }

    private float getCurrentTransX() {
        return ImageUtils.getTranslateX(drawMatrix);
    }

    private float getCurrentTransY() {
        return ImageUtils.getTranslateY(drawMatrix);
    }

    /**
     * Runnable that reposts itself on the view each frame until duration has passed, easing the
     * scale from startScale toward endScale and the pan from (startX, startY) toward the origin
     * with easeInOutCubic. As an inner class, it clears the enclosing view's animating flag on its
     * last frame.
     */
    private class ZoomAnimator implements Runnable {

        /**
         * The total zooming time
         */
        private long duration;

        final WeakReference<BiliCropView> viewRef;
        long startTime;
        private float startScale, endScale, startX, startY;


        ZoomAnimator(BiliCropView view, long duration, long delayMillis, float startScale, float endScale, float startX, float startY) {
            this.viewRef = new WeakReference<BiliCropView>(view);
            this.duration = duration;
            this.startTime = System.currentTimeMillis() + delayMillis;
            this.startScale = startScale;

            this.endScale = endScale;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void run() {
            BiliCropView view = viewRef.get();
            long now = System.currentTimeMillis();
            // Elapsed time is capped at duration, so the last frame uses the end values.
            float currentMs = Math.min(this.duration, now - startTime);
            float newScale = Easing.easeInOutCubic(currentMs, 0, this.endScale - this.startScale, this.duration) + this.startScale;
            float newX = Easing.easeInOutCubic(currentMs, 0, this.startX, this.duration);
            // The translation is startX less its eased share, so it shrinks away from startX as
            // time runs out.
            float newTransX = this.startX - newX;
            float newY = Easing.easeInOutCubic(currentMs, 0, this.startY, this.duration);
            float newTransY = this.startY - newY;
            // Both branches apply the frame; only the first schedules another one.
            if (currentMs < this.duration) {
                view.zoomTo(newScale, newTransX, newTransY);
                view.post(this);
            } else {
                view.zoomTo(newScale, newTransX, newTransY);
                animating = false;
            }
        }
    }


    /**
     * A scroll reports how far the finger moved backwards, so the distances are negated to pan the
     * content along with the finger.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener // not public
    {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            BiliCropView.this.translateBy(-distanceX, -distanceY);
            return true;
        }
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooms by the detector's per-event factor around the pointer midpoint stored in
            // onTouchEvent.
            BiliCropView.this.zoomBy(detector.getScaleFactor(), BiliCropView.this.focusX, BiliCropView.this.focusY);
            return true;
        }
    }

    // 计算裁剪区域移出视图后需要移回的偏移量
    private void calculateCenterOffset() {
        // Offsets are cleared first, so an empty view or a rect already in place leaves nothing to
        // animate.
        offsetX = 0f;
        offsetY = 0f;
        Rect viewRect = new Rect();
        this.getDrawingRect(viewRect);
        if (viewRect.width() <= 0 || viewRect.height() <= 0)
        {
            return;
        }
        RectF screenRect = new RectF(viewRect);
        RectF imageRect = new RectF();
        // The crop rect is mapped through drawMatrix so it is compared with the view in the
        // coordinates the children are drawn in.
        this.drawMatrix.mapRect(imageRect, cropImageView.getCropRect());
        // A rect narrower than the view is centered; a wider one is only pulled until no gap shows
        // at an edge. With the view spanning 0 to 1080, a rect 800 wide centered at 400 gets
        // offsetX 140, while one from -100 to 1000 gets 80 so its right edge meets 1080.
        if (imageRect.width() < screenRect.width())
        {
            this.offsetX = screenRect.centerX() - imageRect.centerX();
        } else {
            if (imageRect.right < screenRect.right) this.offsetX = screenRect.right - imageRect.right;
            if (imageRect.left > screenRect.left) this.offsetX = screenRect.left - imageRect.left;
        }
        // Same rule vertically: center when shorter, otherwise close a gap at the bottom or top.
        if (imageRect.height() < screenRect.height()) {
            this.offsetY = screenRect.centerY() - imageRect.centerY();
        } else {
            if (imageRect.bottom < screenRect.bottom) this.offsetY = screenRect.bottom - imageRect.bottom;
            if (imageRect.top > screenRect.top) this.offsetY = screenRect.top - imageRect.top;
        }
    }

}
