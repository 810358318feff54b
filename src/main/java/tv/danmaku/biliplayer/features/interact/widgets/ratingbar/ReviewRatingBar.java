/*
 * A horizontal row of StarView children that shows a rating. Each star is worth scoreSeg points,
 * and updateStars turns a rating into full, half and empty stars, either at once or as handler
 * posts staggered by 10 ms that pulse newly reached stars. Touches are turned into a rating by
 * comparing the touch x with each star's bounds, on press and drag or on release depending on
 * mode. Because posting needs a window handler, a rating set before the view is attached is stored
 * and applied in onAttachedToWindow.
 */
package tv.danmaku.biliplayer.features.interact.widgets.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.player.PreferenceResources.Animations;
import app.player.PreferenceResources.DayNightColors;
import app.player.PreferenceResources.Drawables;
import app.player.PreferenceResources.PreferenceStyleables;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom Rating Bar inherit by {@link LinearLayout}, which contains star views.
 */
public class ReviewRatingBar extends LinearLayout {

    /**
     * canRate is checked before every touch rating and onRatingBlocked is called when it refuses;
     * onRatingChanged receives the full-star count computed in updateStars as its first argument.
     */
    public interface OnRatingChangeListener {
        boolean canRate();

        void onRatingBlocked();

        void onRatingChanged(int ratingCount, float currentRating, boolean isTouch);
    }

    //<editor-fold desc="states: touch or rating">
    /**
     * Current total rating
     */
    private float rating;
    /**
     * Total count of stars.
     */
    private int ratingCount;
    /**
     * 每颗星对应的分值
     */
    private int scoreSeg;
    /**
     * 2：整颗星填充，1：半颗星填充
     */
    private int fillMode;
    /**
     * Holds the star children in left-to-right order; touch hit-testing and updateStars both index
     * into it.
     */
    private List<StarView> stars = new ArrayList<StarView>();
    private int starSize;
    @ColorRes
    private int filledTint;
    @ColorRes
    private int emptyTint;
    private Drawable filledDrawable;
    private Drawable emptyDrawable;
    /**
     * Whether the rating can be changed by touch.
     */
    private boolean touchable;
    private int starPadding;

    private OnRatingChangeListener listener;
    /**
     * Number of stars covered by the previous rating, rounded up; only stars at or past this index
     * pulse when an animated update fills them.
     */
    private int lastFullIndex;
    /**
     * Read by onTouchEvent: 0 rates on press and drag, 1 rates once on release.
     */
    private int mode = 0;
    /**
     * In mode 1 this holds the press x, and that x, not the release x, is what gets rated.
     */
    private float pendingTouchX;
    /**
     * Tasks posted by updateStars that may not have run yet, kept so cancelPendingAnimations can
     * remove them from the handler.
     */
    private List<Runnable> pendingAnimations = new ArrayList<>();
    /**
     * The last rating set while detached; a later call before attaching replaces it.
     */
    @Nullable
    private Runnable pendingRating;
    //</editor-fold>

    public ReviewRatingBar(Context context) {
        this(context, null);
    }

    public ReviewRatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    //<editor-fold desc="attributes">
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, PreferenceStyleables.WidgetReviewRatingBar);
        try {
            // Defaults: 5 stars, 4dp padding, 36dp stars, 2 points per star and whole-star fill,
            // so five full stars stand for a rating of 10.
            ratingCount = typedArray.getInt(PreferenceStyleables.WidgetReviewRatingBar_ratingCount, 5);
            // minimum value is zero
            ratingCount = ratingCount >= 0 ? ratingCount : 5;
            emptyDrawable = typedArray.getDrawable(PreferenceStyleables.WidgetReviewRatingBar_emptyDrawable);
            //  if no style define drawable, use ic_empty_star.
            emptyDrawable = emptyDrawable == null
                    ? context.getResources().getDrawable(Drawables.ic_empty_star) : emptyDrawable;
            filledDrawable = typedArray.getDrawable(PreferenceStyleables.WidgetReviewRatingBar_filledDrawable);
            //  if no style define drawable, use ic_filled_star.
            filledDrawable = filledDrawable == null
                    ? context.getResources().getDrawable(Drawables.ic_filled_star) : filledDrawable;
            starPadding = typedArray.getDimensionPixelOffset(PreferenceStyleables.WidgetReviewRatingBar_ratingPadding,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                            context.getResources().getDisplayMetrics()));
            touchable = typedArray.getBoolean(PreferenceStyleables.WidgetReviewRatingBar_touchable,
                    false);
            scoreSeg = typedArray.getInt(PreferenceStyleables.WidgetReviewRatingBar_scoreSeg, 2);
            emptyTint = typedArray.getResourceId(PreferenceStyleables.WidgetReviewRatingBar_emptyTint,
                    DayNightColors.daynight_color_image_tint_gray);
            filledTint = typedArray.getResourceId(PreferenceStyleables.WidgetReviewRatingBar_filledTint,
                    DayNightColors.daynight_color_charge_dark);
            starSize = typedArray.getDimensionPixelOffset(PreferenceStyleables.WidgetReviewRatingBar_ratingSize, (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics()));
            fillMode = typedArray.getInt(PreferenceStyleables.WidgetReviewRatingBar_fillModeWidge, 2);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a drawable lookup throws.
            typedArray.recycle();
        }
        addStars(context);
    }

    private void addStars(Context context) {
        stars.clear();
        for (int i = 0; i < ratingCount; i++) {
            StarView imageView = new StarView(context);
            LayoutParams starParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inner edges get half the padding each, so neighbouring stars are starPadding apart
            // and the outer edges have none; a single star takes only the first branch and gets a
            // right margin.
            if (i == 0) {
                starParams.setMargins(0, 0, starPadding / 2, 0);
            } else if (i == (ratingCount - 1)) {
                starParams.setMargins(starPadding / 2, 0, 0, 0);
            } else {
                starParams.setMargins(starPadding / 2, 0, starPadding / 2, 0);
            }
            imageView.setLayoutParams(starParams);
            imageView.setFilledDrawable(filledDrawable, filledTint);
            imageView.setEmptyDrawable(emptyDrawable, emptyTint);
            imageView.setSize(starSize);
            stars.add(imageView);
            addView(imageView);
        }
    }
    //</editor-fold>

    //<editor-fold desc="control / update">

    protected void updateStars(float rating, final boolean animate, final boolean isTouch) {
        // Cancelling first stops tasks from an earlier update from overwriting this one.
        cancelPendingAnimations();

        // 每颗星对应的分值
        float changeRatio = (float) scoreSeg;

        // 计算浮点
        float countFloat = ((float) Math.round(rating)) / changeRatio;
        // 判断切分点类型
        int fullCount = (int) countFloat;
        // 判断是否有余数
        float partialFilledRatio =  (countFloat % 1 > 0) ? 0.5f : 0f;

        int delay = 0;
        for (int i = 0; i < stars.size(); i++) {
            // stars before fullCount are filled, the star at fullCount is partially filled,
            // stars after it are empty

            final StarView star = stars.get(i);
            final int starIndex = i;

            if (i == fullCount) {
                if (animate) {
                    final float filledRatio = partialFilledRatio;
                    Runnable task = () -> {
                        star.setPartialFilled(filledRatio);

                        if (filledRatio > 0 && starIndex >= lastFullIndex) {
                            final Animation scaleUp = AnimationUtils.loadAnimation(getContext(),
                                    Animations.rating_scale_up);
                            final Animation scaleDown = AnimationUtils.loadAnimation(getContext(),
                                    Animations.rating_scale_down);
                            star.startAnimation(scaleUp);
                            star.startAnimation(scaleDown);
                        }
                    };
                    // Each star's task runs 10 ms after the previous one, starting at 10 ms, so
                    // stars change in sequence from left to right.
                    getHandler().postDelayed(task, delay += 10);
                    pendingAnimations.add(task);
                } else {
                    star.setPartialFilled(partialFilledRatio);
                }
            } else if (i > fullCount) {
                if (animate) {
                    Runnable task = ClearStarTask.forStar(star);
                    getHandler().postDelayed(task, delay += 10);
                    pendingAnimations.add(task);
                } else {
                    star.clearStar();
                }
            } else {  // i < fullCount
                if (animate) {
                    Runnable task = () -> {
                        star.fillStar();

                        if (starIndex >= lastFullIndex) {
                            final Animation scaleUp = AnimationUtils.loadAnimation(getContext(),
                                    Animations.rating_scale_up);
                            final Animation scaleDown = AnimationUtils.loadAnimation(getContext(),
                                    Animations.rating_scale_down);
                            star.startAnimation(scaleUp);
                            star.startAnimation(scaleDown);
                        }
                    };
                    getHandler().postDelayed(task, delay += 10);
                    pendingAnimations.add(task);
                } else {
                    star.fillStar();
                }
            }
        }

        // The listener is told at once, before any delayed animation tasks have run.
        if (this.listener != null) {
            this.listener.onRatingChanged(fullCount, rating, isTouch);
        }
    }

    public void setRating(float rating) {
        setRatingValue(rating, false, false);
    }

    /**
     * Negative ratings become 0. lastFullIndex must be read from the old rating before it is
     * overwritten. When ViewCompat.isAttachedToWindow(this) is false, the update waits for onAttachedToWindow.
     */
    private void setRatingValue(float rating, final boolean animate, final boolean isTouch) {
        // getHandler() is only available once attached, and animated updates post through it, so a
        // detached view defers the whole update.
        if (!ViewCompat.isAttachedToWindow(this)) {
            final float r = rating;
            pendingRating = () -> {
                // Runs at attach time, so lastFullIndex comes from the rating held then; example:
                // an old rating of 7 with scoreSeg 2 gives ceil(3.5) = 4.
                lastFullIndex = (int) Math.ceil(ReviewRatingBar.this.rating/scoreSeg);
                ReviewRatingBar.this.rating = r > 0 ? r : 0.0F;
                updateStars(ReviewRatingBar.this.rating, animate, isTouch);
            };
        } else {
            lastFullIndex = (int) Math.ceil(this.rating/scoreSeg);
            this.rating = rating > 0 ? rating : 0.0F;
            updateStars(this.rating, animate, isTouch);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingRating != null) {
            pendingRating.run();
            pendingRating = null;
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="touch">

    @SuppressWarnings("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touchable, the bar takes every touch away from its star children so its own
        // onTouchEvent does the hit-testing.
        return touchable || super.onInterceptTouchEvent(ev);
    }

    @SuppressWarnings("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float touchX = event.getX();
        int action = event.getAction();
        // The event is always consumed, even when not touchable, so the bar keeps getting the rest
        // of the gesture.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();

                if (mode == 0) {
                    requestFocusFromTouch();
                    onTouchRating(touchX);
                } else {
                    pendingTouchX = touchX;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancel is treated like a release, so a mode 1 gesture that is cancelled still
            // applies the press position.
            case MotionEvent.ACTION_UP:
                if (mode == 1) {
                    onTouchRating(pendingTouchX);
                    pendingTouchX = 0.0F;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 0) {
                    onTouchRating(touchX);
                }
                break;
        }
        return true;
    }

    private void onTouchRating(float touchX) {
        // if touchable is false, touch can not change the rating.
        if (touchable) {
            if (listener != null && !listener.canRate()) {
                listener.onRatingBlocked();
                return;
            }

            float touchRating = 0F;
            for (int i = 0; i < stars.size(); i++) {
                StarView star = stars.get(i);
                if (fillMode == 2) { // full
                    // getLeft is relative to this bar, the same space as touchX; example: with
                    // scoreSeg 2, a touch inside the third star passes three left edges and gives
                    // 6.
                    if (touchX > star.getLeft()) {
                        touchRating += scoreSeg;
                    }
                } else if (fillMode == 1) { // half
                    // A touch past a star's midpoint earns its full value and a touch in its left
                    // half earns scoreSeg / 2 in integer division, which is 1 for the default of
                    // 2.
                    if (touchX > (star.getLeft() + star.getWidth() / 2)) {
                        touchRating += scoreSeg;
                    } else if (touchX > star.getLeft()) {
                        touchRating += scoreSeg / 2;
                    }
                }
            }

            // A touch left of the first star still gives the smallest step, one star or half a
            // star, so a touch rating is never 0; a fillMode other than 1 or 2 leaves it at 0.
            if (fillMode == 2) { // full
                if (touchRating == 0) {
                    touchRating = scoreSeg;
                }
            } else if (fillMode == 1) { // half
                if (touchRating == 0) {
                    touchRating = scoreSeg / 2;
                }
            }


            setRatingValue(touchRating, true, true);
        }
    }

    private void cancelPendingAnimations() {
        while (pendingAnimations.size() > 0) {
            // Removing each task from the handler stops it from running, and clearing running
            // animations lets the next update start from still stars.
            getHandler().removeCallbacks(pendingAnimations.remove(0));
        }

        for (int i = 0; i < stars.size(); i++) {
            StarView imageView = stars.get(i);
            if (imageView.getAnimation() != null) {
                imageView.clearAnimation();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="mode">

    // 0：按下和滑动时评分；1：抬起时评分
    public void setMode(int mode) {
        this.mode = mode;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public float getRating() {
        return rating;
    }
    //</editor-fold>

}
