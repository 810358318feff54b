/*
 * Lets a user drag, pinch-scale and twist the first child view with a gesture that starts when a
 * third finger touches. When the last finger lifts, the child animates back inside the layout's
 * bounds and its rotation snaps to a quarter turn. onTouchEvent feeds the scale, scroll and rotate
 * detectors for whichever actions the flag bits allow. Their listeners write the child's
 * translation, scale and rotation directly, and translation and scale are mirrored into the
 * MatrixTransform. While such a gesture is active and nothing has moved yet, each event is also
 * redirected into the child in its own transformed coordinates. snapBack builds the bounding and
 * snap animators; when they end, the state is saved and the translation becomes the next scale
 * pivot.
 */
package tv.danmaku.bili.resizablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.MatrixTransform;
import app.player.PointMath;
import app.player.RotateGestureDetector2;
import app.player.ViewAnimators;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Target can be moved, resized, or rotated inside it freely
 * after the {@link #setRotatable(boolean)}, {@link #setScalable(boolean)},
 * {@link #setMovable(boolean)} are called with true value.
 * <p/>
 * The motion transformation is tracked inside {@link #transform}.
 */
public class ResizableLayout extends FrameLayout {
    /**
     * uses this action flags to judge whether a specific action is either enabled or disabled.
     *
     * @see #setMovable(boolean)
     * @see #setScalable(boolean)
     * @see #setRotatable(boolean)
     */
    private int actionFlags = 0;
    /**
     * When false, onScaleBegin leaves focusOffsetX/Y as they are, so a pinch scales about whatever
     * pivot the last snap or reset left there rather than about the fingers' focus.
     */
    private boolean allowScalePivot = true;
    /**
     * Bounds that clampScale applies to every pinch result; the constructor may take both from XML
     * attributes, and the setters can change them later.
     */
    private float maxScale = 50f;
    private float minScale = .5f;
    /**
     * Set by the first scroll, scale or rotation callback and cleared on ACTION_DOWN; once true,
     * events stop being redirected to the child and onTouchEvent reports them consumed.
     */
    private boolean moved = false;
    /**
     * Scale pivot handed to transform.scale. onScaleBegin sets it relative to the target's center;
     * saveCurrentTranslation overwrites it with the current translation, and animateReset sets it
     * back to 0.
     */
    private float focusOffsetX = 0f;
    private float focusOffsetY = 0f;
    /**
     * Snapshot written by saveState after each snap animation and read by restoreState; null until
     * the first save or after clearSavedState.
     */
    private SavedInstance savedState;
    /**
     * Created lazily in updateTargetView; tracks the translation and scale applied by gestures and
     * bound animators, while rotation is written only to the view.
     */
    private MatrixTransform transform;
    /**
     * A multiple touch should be started from total three fingers touched,
     * and stopped once all fingers leaves
     */
    private boolean multiTouch = false;
    /**
     * The layout's own bounds in its own coordinates, updated on each size change; the bound
     * animators keep the target inside it.
     */
    private Rect containerRect = new Rect();
    /**
     * Target's transformed bounds in this layout's coordinates, refreshed by updateHitRect before
     * each use.
     */
    private Rect hitRect = new Rect();

    /**
     * Sign of the target's scale on each axis, recorded when a multiple touch starts.
     *
     * @see #recordScaleSign()
     */
    private float signX = 1f;
    private float signY = 1f;

    /**
     * saveState points this at the same MatrixTransform object as transform, not at a copy, and
     * restoreState puts it back.
     */
    private MatrixTransform savedTransform;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private RotateGestureDetector2 rotateDetector;
    private View target;

    /**
     * Lets callers force target.getHitRect even on the older API levels handled separately in
     * updateHitRect.
     */
    private boolean hitRectAvailable = false;

    public ResizableLayout(Context context) {
        this(context, null);
    }

    public ResizableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute defaults equal the field initializers, so a layout from XML without these
        // attributes behaves like one built in code; the action attribute is read as the raw bits
        // tested by isMovable, isScalable and isRotatable.
        final TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ResizableLayout);
        actionFlags = array.getInt(ResourceIds.Styleable.ResizableLayout_action, 0);
        allowScalePivot = array.getBoolean(ResourceIds.Styleable.ResizableLayout_allowScalePivot, true);
        maxScale = array.getFloat(ResourceIds.Styleable.ResizableLayout_maxScale, 50f);
        minScale = array.getFloat(ResourceIds.Styleable.ResizableLayout_minScale, .5f);
        array.recycle();
        // The detectors are built here, so onTouchEvent can use them without null checks.
        initDetectors(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The origin is 0,0 because this rectangle is in the layout's own coordinates, the same
        // space as hitRect and the child's left and top.
        containerRect.set(0, 0, w, h);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every added child triggers a re-read of child 0, so adding a second child leaves the
        // target unchanged.
        updateTargetView();
    }

    /**
     * Points target at the first child, which is null when the layout is empty, and creates the
     * transform on the first call.
     */
    private void updateTargetView() {
        View old = target;
        target = getChildAt(0);
        if (transform == null) {
            transform = new MatrixTransform();
        }
        if (target != old) {
        }
    }

    private void initDetectors(Context context) {
        // Each detector is created only once; a null context leaves all of them null.
        if (context == null) {
            return;
        }
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(context, gestureListener);
        }
        if (rotateDetector == null) {
            rotateDetector = new RotateGestureDetector2(rotateListener);
        }
    }

    private void saveCurrentTranslation() {
        // Runs after a snap animation ends; recordScaleSign and applyScale then use this
        // translation as the pivot unless onScaleBegin replaces it.
        focusOffsetX = 0f + getCurrentTranslationX();
        focusOffsetY = 0f + getCurrentTranslationY();
    }

    public void setMaxScaleFactor(float max) {
        maxScale = max;
    }

    public void setMinScaleFactor(float min) {
        minScale = min;
    }

    private void setFlag(int value, int mask) {
        // Only the bits in mask change: with flags 3, setMovable(false) gives (3 & ~1) | (0 & 1) =
        // 2, so scaling stays enabled.
        actionFlags = (actionFlags & ~mask) | (value & mask);
    }

    public void setHitRectAvailable(boolean available) {
        hitRectAvailable = available;
    }

    public void setMovable(boolean movable) {
        setFlag((movable ? 0x01 : 0x0), 0x01);
    }

    public void setScalable(boolean scalable) {
        setFlag((scalable ? 0x02 : 0x0), 0x02);
    }

    public void setRotatable(boolean rotatable) {
        setFlag((rotatable ? 0x04 : 0x0), 0x04);
    }

    public boolean isMovable() {
        return (actionFlags & 0x01) == 0x01;
    }

    public boolean isScalable() {
        return (actionFlags & 0x02) == 0x02;
    }

    public boolean isRotatable() {
        return (actionFlags & 0x04) == 0x04;
    }

    public float getCurrentScale() {
        if (target != null) {
            // The absolute X scale serves as the uniform scale, because the sign can be negative
            // (see signX); with no target it returns 1.00001, the same value animateReset scales
            // to.
            return Math.abs(ViewCompat.getScaleX(target));
        }
        return 1.00001f;
    }

    public float getCurrentRotateDegree() {
        if (target != null) {
            // Java's % keeps the sign, so the result lies strictly between -360 and 360; for
            // example, -370 gives -10.
            return ViewCompat.getRotation(target) % 360f;
        }
        return 0f;
    }

    public float getCurrentTranslationX() {
        if (target != null) {
            return ViewCompat.getTranslationX(target);
        }
        return 0;
    }

    public float getCurrentTranslationY() {
        if (target != null) {
            return ViewCompat.getTranslationY(target);
        }
        return 0;
    }

    private float clampScale(float scale) {
        // The upper bound is applied first: with the defaults, 60 becomes 50 and 0.2 becomes 0.5;
        // if minScale exceeds maxScale, the result is always minScale.
        return Math.max(Math.min(scale, maxScale), minScale);
    }

    public boolean isScaled() {
        // Compares with the 1.00001 reset value using a 1e-4 tolerance, so the scale animateReset
        // ends at counts as unscaled.
        return Math.abs(getCurrentScale() - 1.00001f) > 1e-04;
    }

    public boolean isRotated() {
        // Uses a tolerance of 1e-6 degrees; a full turn of 360 reads as 0 after the modulo, so it
        // counts as unrotated.
        return Math.abs(getCurrentRotateDegree()) > 1e-6;
    }

    public boolean isTranslated() {
        // Offsets of up to 5 pixels on each axis still count as untranslated.
        return Math.abs(getCurrentTranslationX()) > 5 ||
                Math.abs(getCurrentTranslationY()) > 5;
    }

    public boolean isTransformed() {
        return isTranslated() || isRotated() || isScaled();
    }

    private void applyScale(float scale) {
        // Reached only from onScale, after onTouchEvent has found a target. It passes the ratio of
        // the new scale to the current one (3 over 2 gives 1.5), so transform composes it about
        // the focus pivot; transform's translation and scale then go onto the target, with scale
        // times the sign recorded at gesture start.
        transform.scale(scale / getCurrentScale(), scale / getCurrentScale(), focusOffsetX, focusOffsetY);
        ViewCompat.setTranslationX(target, transform.getTranslateX());
        ViewCompat.setTranslationY(target, transform.getTranslateY());
        setTranslation(transform.getScaleX() * signX, transform.getScaleY() * signY);
    }

    /**
     * Writes the two values as the target's X and Y scale; does nothing without a target.
     */
    private void setTranslation(float x, float y) {
        if (target != null) {
            ViewCompat.setScaleX(target, x);
            ViewCompat.setScaleY(target, y);
        }
    }

    private void translateBy(float dx, float dy) {
        if (target != null) {
            // GestureDetector reports scroll distance as previous minus current position, so
            // subtracting it moves the target with the fingers; transform gets the same shift so
            // that applyScale, which copies transform's translation back, stays in step.
            transform.translate(-dx, -dy);
            ViewCompat.setTranslationX(target, getCurrentTranslationX() - dx);
            ViewCompat.setTranslationY(target, getCurrentTranslationY() - dy);
        }
    }

    private void applyRotation(float degree) {
        if (target != null) {
            // Adds the rotate detector's per-event delta to the view's rotation; transform does
            // not track rotation.
            ViewCompat.setRotation(target, ViewCompat.getRotation(target) + degree);
        }
    }

    /**
     * Animate the target's translation, scale and rotation back to their
     * untransformed values and reset {@link #transform}.
     * <p/>
     * For translation: the offset of target is animated from the current {x, y} to {0, 0}.
     * <p/>
     * For scale: the current scale of target is animated to {1,1}.
     * <p/>
     * For rotation: the angle of current rotation is animated to zero.
     *
     * @param listener optional listener added to the animation
     * @see #reset()
     */
    public void animateReset(Animator.AnimatorListener listener) {
        if (target != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            Animator translateAnimator = ViewAnimators.createTranslation(target,
                    getCurrentTranslationX(), 0, getCurrentTranslationY(), 0);
            Animator scaleAnimator = ViewAnimators.createUniformScale(target,
                    getCurrentScale(), 1.00001f);
            Animator rotateAnimator = ViewAnimators.createRotation(target,
                    getCurrentRotateDegree(), 0);
            // All three animators start together from the target's current values.
            animatorSet.play(translateAnimator).
                    with(scaleAnimator).
                    with(rotateAnimator);
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.start();
        }
        // transform and the pivot are reset at once, not when the animation ends, and this happens
        // even without a target.
        if (transform != null) {
            transform.reset();
        }
        focusOffsetX = 0f;
        focusOffsetY = 0f;
    }

    /**
     * Animate {@link #target} back to its untransformed state.
     *
     * @see #animateReset(Animator.AnimatorListener)
     */
    public void reset() {
        animateReset(null);
    }

    public void clearSavedState() {
        // Only drops the snapshot; savedTransform keeps its reference, but restoreState does
        // nothing while savedState is null.
        savedState = null;
    }

    /**
     * Move the transformed {@link #target} back inside the container and snap its rotation.
     */
    private void snapBack() {
        // use the current size if the container rect has not been set yet
        if (containerRect.isEmpty()) {
            containerRect.set(0, 0, getWidth(), getHeight());
        }
        // The bound animators read hitRect, so it is refreshed before they are built.
        updateHitRect();
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        // Each bound animator shifts transform as it is created, so transform already holds the
        // end position before the animation runs.
        Animator translateXAnimator = createHorizontalBoundAnimator();
        if (translateXAnimator != null) {
            animatorList.add(translateXAnimator);
        }
        Animator translateYAnimator = createVerticalBoundAnimator();
        if (translateYAnimator != null) {
            animatorList.add(translateYAnimator);
        }
        // The rotation snap is always added, even at an exact multiple of 90, where it animates
        // from the current angle to the same angle.
        animatorList.add(createRotateSnapAnimator());
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State is saved only after the animation finishes, so the snapshot holds the
                // snapped values inside the bounds.
                saveState();
                saveCurrentTranslation();
            }
        });
        animatorSet.start();
    }

    /**
     * Create a rotate animator which snaps target's rotation to the
     * nearest multiple of 90 degrees.
     *
     * @return ObjectAnimator rotate target in degree
     * @see #createHorizontalBoundAnimator()
     * @see #createVerticalBoundAnimator()
     */
    private Animator createRotateSnapAnimator() {
        // Negative angles are first moved into 0 to 360: -100 becomes 260, so the animation starts
        // from 260, not from -100.
        float from = getCurrentRotateDegree() + (getCurrentRotateDegree() < 0 ? 360f : 0);
        int snapAngle = 90;
        // Rounds to the nearest quarter turn by adding .5 before truncating: 260/90 + .5 = 3.39
        // gives 270, 44 gives 0 and 46 gives 90, while 350 gives 360, which is animated to rather
        // than wrapped to 0.
        int remain = (int) (from / snapAngle + .5) * snapAngle;
        return ViewAnimators.createRotation(target, from, remain);
    }

    /**
     * Create a horizontal translation animation which moves target back
     * inside the container horizontally.
     *
     * @return ObjectAnimator, null if is not necessary to animate
     * @see #createVerticalBoundAnimator()
     * @see #createRotateSnapAnimator()
     */
    private Animator createHorizontalBoundAnimator() {
        // The box the target would have without rotation, built from its scale and translation.
        RectF animatedRect = getTargetRectBeforeRotation();

        float degree = getCurrentRotateDegree();
        if (isRotated()) {
            // Uses the same rounding as createRotateSnapAnimator; at 90 or 270 the box's width and
            // height are swapped about its center, so the check uses the extent the target will
            // have after it snaps.
            int snapDegree = (int) ((degree + (degree < 0 ? 360 : 0)) / 90 + .5) * 90;
            if (snapDegree / 90 % 2 == 1) {
                float centerX = (animatedRect.left + animatedRect.right) / 2;
                float centerY = (animatedRect.top + animatedRect.bottom) / 2;
                animatedRect.set(centerX - animatedRect.height() / 2,
                        centerY - animatedRect.width() / 2,
                        centerX + animatedRect.height() / 2,
                        centerY + animatedRect.width() / 2);
            }
        }

        Animator animator = null;
        // Nothing to animate when the target already spans the container's full width.
        if (animatedRect.left <= containerRect.left && animatedRect.right >= containerRect.right) {
            return animator;
        }
        // The hit rectangle's center is computed in int arithmetic. By default the target is
        // centered: for a container of 0..1000 and a hitRect of 600..900, trans = 500 - 750 =
        // -250.
        float across = (hitRect.right + hitRect.left) / 2;
        float trans = (containerRect.right + containerRect.left) / 2 - across;
        // Example: container 0..1000, width 1200 and hitRect 100..1300 give a first trans of -200,
        // so the center goes to 0 + 600 and trans becomes 600 - 700 = -100, which puts the left
        // edge at 0.
        if (animatedRect.width() >= containerRect.width()) {
            // wider than the container: align the edge on the side of the gap
            trans = (trans < 0 ? containerRect.left + animatedRect.width() / 2
                    : containerRect.right - animatedRect.width() / 2) - across;
        }
        // transform is shifted now, so it already matches the animator's end value.
        transform.translate(trans, 0);
        animator = ViewAnimators.createTranslationX(target, getCurrentTranslationX(),
                getCurrentTranslationX() + trans);
        return animator;
    }

    /**
     * Vertical counterpart of createHorizontalBoundAnimator, working on top and bottom; returns
     * null when the target already spans the container's height.
     */
    private Animator createVerticalBoundAnimator() {
        RectF animatedRect = getTargetRectBeforeRotation();
        float degree = getCurrentRotateDegree();
        if (isRotated()) {
            int snapDegree = (int) ((degree + (degree < 0 ? 360 : 0)) / 90 + .5) * 90;
            if (snapDegree / 90 % 2 == 1) {
                float centerX = (animatedRect.left + animatedRect.right) / 2;
                float centerY = (animatedRect.top + animatedRect.bottom) / 2;
                animatedRect.set(centerX - animatedRect.height() / 2,
                        centerY - animatedRect.width() / 2,
                        centerX + animatedRect.height() / 2,
                        centerY + animatedRect.width() / 2);
            }
        }

        Animator animator = null;
        if (animatedRect.top <= containerRect.top && animatedRect.bottom >= containerRect.bottom) {
            return animator;
        }
        float across = (hitRect.top + hitRect.bottom) / 2;
        float trans = (containerRect.top + containerRect.bottom) / 2 - across;
        // Example: container 0..800, height 1000 and hitRect 200..1200 centered at 700 give trans
        // = 400 - 700 = -300 at first; the center then goes to 500, so trans = -200, which puts
        // the top at 0.
        if (animatedRect.height() >= containerRect.height()) {
            // taller than the container: align the edge on the side of the gap
            trans = (trans < 0 ? containerRect.top + animatedRect.height() / 2
                    : containerRect.bottom - animatedRect.height() / 2) - across;
        }
        transform.translate(0, trans);
        animator = ViewAnimators.createTranslationY(target, getCurrentTranslationY(),
                getCurrentTranslationY() + trans);
        return animator;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every event, so ancestor views are asked not to intercept this layout's
        // gestures.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs the full gesture handling on events headed for children; the stream is taken over
        // only on a move after a detector has set moved, because only then does onTouchEvent
        // return true for ACTION_MOVE.
        boolean result = onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return result;
        }
        return false;
    }

    public void saveState() {
        if (savedState == null) {
            savedState = new SavedInstance();
        }
        // Scale is stored as an absolute value, so restoreState sets the same positive scale on
        // both axes.
        savedState.translationX = getCurrentTranslationX();
        savedState.translationY = getCurrentTranslationY();
        savedState.scale = getCurrentScale();
        savedState.rotateDegree = getCurrentRotateDegree();
        savedTransform = transform;
    }

    public void restoreState() {
        // Does nothing before the first saveState or after clearSavedState.
        if (target != null && savedState != null) {
            ViewCompat.setTranslationX(target, savedState.translationX);
            ViewCompat.setTranslationY(target, savedState.translationY);
            ViewCompat.setScaleX(target, savedState.scale);
            ViewCompat.setScaleY(target, savedState.scale);
            ViewCompat.setRotation(target, savedState.rotateDegree);
            transform = savedTransform;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (target == null) {
            // Child 0 is read again before giving up, so without a child the event is not
            // consumed.
            updateTargetView();
            if (target == null) {
                return false;
            }
        }
        int action = event.getActionMasked();
        int numTouch = event.getPointerCount();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (numTouch >= 3) {
                // trigger a whole touch gesture about the container
                multiTouch = true;
                // The transform's scale and the signs are synced before any detector sees the
                // gesture, so applyScale starts from the view's real scale.
                recordScaleSign();
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts unmoved, so its early events can reach the child again.
            moved = false;
        }
        // Detectors run only during a multiple touch; other events affect nothing here except the
        // return value.
        if (multiTouch) {
            boolean handled = false;
            if (isScalable()) {
                handled = true;
                scaleDetector.onTouchEvent(event);
            }
            // Scrolling needs at least two pointers, so the target stops following once only one
            // finger remains.
            if (isMovable() && numTouch >= 2) {
                handled = true;
                gestureDetector.onTouchEvent(event);
            }
            if (isRotatable()) {
                handled = true;
                rotateDetector.onTouchEvent(event);
            }
            // ACTION_UP comes when the last finger leaves; snapBack runs only if at least one
            // action was enabled.
            if (action == MotionEvent.ACTION_UP) {
                multiTouch = false;
                if (handled) {
                    snapBack();
                }
            }
            // Until a detector has set moved, the same event is also delivered to the target in
            // its own coordinates.
            if (!moved) {
                dispatchToChild(event);
            }
        }
        // Claiming ACTION_DOWN keeps later events coming to this layout; those are consumed only
        // once moved is set.
        if (action == MotionEvent.ACTION_DOWN || moved) {
            return true;
        }
        return false;
    }

    /**
     * Sync the scale stored in {@link #transform} with target's current scale
     * and record the current scale signs in {@link #signX} and {@link #signY}.
     */
    private void recordScaleSign() {
        if (target == null || transform == null) {
            return;
        }
        float scaleX = ViewCompat.getScaleX(target);
        float scaleY = ViewCompat.getScaleY(target);

        float absX = Math.abs(scaleX);
        float absY = Math.abs(scaleY);

        // Scales transform by the view's absolute scale over transform's stored scale, about the
        // current pivot, so the two match: a view at 2 and a transform at 1.6 give a factor of
        // 1.25. Each sign is then scale over its absolute value, 1 or -1.
        transform.scale(absX / transform.getScaleX(), absY / transform.getScaleY(),
                focusOffsetX, focusOffsetY);
        // the scale sign previously saved
        signX = scaleX / absX;
        signY = scaleY / absY;
    }

    /**
     * Redirect the event to target in target's own coordinates
     * when it hits the transformed target.
     *
     * @see #onTouchEvent(MotionEvent)
     */
    private boolean dispatchToChild(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        updateHitRect();
        // The axis-aligned transformed bounds give a quick rejection before any exact test.
        if (hitRect.contains((int) x, (int) y)) {
            if (!isRotated()) {
                // Without rotation, subtracting the hit rectangle's origin (plus scroll) maps the
                // touch into the target's frame; the offset is undone afterwards because the
                // caller still uses the same event object.
                int offsetX = getScrollX() - hitRect.left;
                int offsetY = getScrollY() - hitRect.top;
                ev.offsetLocation(offsetX, offsetY);
                target.dispatchTouchEvent(ev);
                ev.offsetLocation(-offsetX, -offsetY);
                return true;
            } else {
                // The unrotated box is turned by the negated view rotation to get the target's
                // on-screen corners, and the exact point test replaces the bounding box check.
                RotatableRect rotatedRect = RotatableRect.fromRectRotated(
                        getTargetRectBeforeRotation(), -getCurrentRotateDegree());
                if (rotatedRect.containsPoint(x, y)) {
                    // The target-local x is the distance from the point to the left edge line and
                    // y the distance to the top edge line, both in layout pixels.
                    ev.setLocation(PointMath.distanceToLine(new PointF(x, y),
                            rotatedRect.getLeftUp(), rotatedRect.getLeftBottom()),
                            PointMath.distanceToLine(new PointF(x, y),
                                    rotatedRect.getLeftUp(), rotatedRect.getRightUp()));
                    target.dispatchTouchEvent(ev);
                    ev.setLocation(x, y);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * update {@link #hitRect} with the transformed bounds of target in this layout
     */
    private void updateHitRect() {
        // On API 17 and below, unless hitRectAvailable is set, the bounds come from mapping the
        // target's own rect through its matrix and offsetting by its position; otherwise
        // View.getHitRect fills them in.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !hitRectAvailable) {
            RectF frame = new RectF(0, 0, target.getWidth(), target.getHeight());
            target.getMatrix().mapRect(frame);
            frame.offset(target.getLeft(), target.getTop());
            hitRect.set((int) frame.left, (int) frame.top,
                    (int) frame.right, (int) frame.bottom);
        } else {
            target.getHitRect(hitRect);
        }
    }

    /**
     * Call this method to get the rectangle range before a rotation,
     * i.e. target scaled around its center and translated.
     *
     * @return the rectangle range of target before rotation.
     */
    @NonNull
    private RectF getTargetRectBeforeRotation() {
        // Scales about the target's center: width 200 at left 100 with scale 2 and translation 50
        // gives width 400 and left 100 + 50 - 100 = 50, so the center moves from 200 to 250.
        // Reached only after onTouchEvent has found a target.
        float width = target.getWidth() * getCurrentScale();
        float height = target.getHeight() * getCurrentScale();
        float left = target.getLeft() + getCurrentTranslationX() - (width - target.getWidth()) / 2;
        float top = target.getTop() + getCurrentTranslationY() - (height - target.getHeight()) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    final private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    moved = true;
                    // The pivot is the focus point's offset from the unrotated box center; for
                    // example, a focus at 300 with the center at 250 gives 50.
                    if (allowScalePivot) {
                        RectF rect = getTargetRectBeforeRotation();
                        // the target specific scale center is decided
                        focusOffsetX = detector.getFocusX() - (rect.left + rect.right) / 2;
                        focusOffsetY = detector.getFocusY() - (rect.top + rect.bottom) / 2;
                    }
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Multiplies the current scale by the detector's step factor, 2 × 1.1 = 2.2,
                    // then clamps the result.
                    applyScale(clampScale(getCurrentScale() * detector.getScaleFactor()));
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            };

    final private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return super.onDoubleTap(event);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    moved = true;
                    translateBy(dx, dy);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
                    // Flings are consumed without starting any motion.
                    return true;
                }
            };
    final private RotateGestureDetector2.RotateGestureAdapter rotateListener = new RotateGestureDetector2.RotateGestureAdapter() {
        @Override
        public boolean onRotationBegin(RotateGestureDetector2 detector) {
            // The start of a rotation also marks the gesture as moved, which ends redirection to
            // the child.
            moved = true;
            return true;
        }

        @Override
        public boolean onRotation(RotateGestureDetector2 detector) {
            // getRotationDegrees is added as a delta on each callback, not set as an absolute
            // angle.
            applyRotation(detector.getRotationDegrees());
            return true;
        }

        @Override
        public void onRotationEnd(RotateGestureDetector2 detector) {

        }
    };

    static class SavedInstance implements Parcelable {
        public static final Parcelable.Creator<SavedInstance> CREATOR =
                new Creator<SavedInstance>() {
                    @Override
                    public SavedInstance createFromParcel(Parcel source) {
                        return new SavedInstance(source);
                    }

                    @Override
                    public SavedInstance[] newArray(int size) {
                        return new SavedInstance[size];
                    }
                };

        float translationX = 0f;
        float translationY = 0f;
        /**
         * The default scale equals the 1.00001 used elsewhere as the unscaled value.
         */
        float scale = 1.00001f;
        float rotateDegree = 0f;

        public SavedInstance() {

        }

        SavedInstance(Parcel src) {
            // Reads in the order writeToParcel writes: translation X, translation Y, scale,
            // rotation; the two methods must change together.
            translationX = src.readFloat();
            translationY = src.readFloat();
            scale = src.readFloat();
            rotateDegree = src.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(translationX);
            dest.writeFloat(translationY);
            dest.writeFloat(scale);
            dest.writeFloat(rotateDegree);
        }
    }
}
