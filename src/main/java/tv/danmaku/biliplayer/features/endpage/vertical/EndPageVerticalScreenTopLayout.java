/*
 * Top area of the vertical end page, holding author views that animate between an expanded and a
 * collapsed state. hide collapses and show expands: each flips the visible flag at once, builds
 * five child animators from the current sizes and positions, and plays them together for 100 ms. A
 * shared listener keeps the animating flag set while the set runs, and both calls return early
 * during that time. The views and pixel sizes are found in onFinishInflate, so the layout must be
 * inflated from XML with the expected ids before hide or show is called.
 */
package tv.danmaku.biliplayer.features.endpage.vertical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources14;
import app.player.DensityUtils8;

import com.bilibili.relation.widget.FollowButton;

public class EndPageVerticalScreenTopLayout extends FrameLayout {

    /**
     * Starts true, so the layout is treated as expanded after inflation; hide and show flip it
     * when the animation starts, not when it ends.
     */
    private boolean visible = true;

    private View nameView;
    private View avatarView;
    private FollowButton followButton;
    private View chargeView;

    private View opLayout;
    private View authorLayout;
    private View authorOpLayout;

    /**
     * Scaled sizes set in bindViews: padding 10 and 30, avatar 30 and 60.
     */
    private int collapsedPadding, expandedPadding;
    private int collapsedAvatarSize, expandedAvatarSize;
    /**
     * Scaled 70 and 180; despite the names, createAuthorWidthAnimator applies these to this
     * layout's height.
     */
    private int collapsedWidth = 0, expandedWidth = 0;

    /**
     * Set and cleared only by animatorListener; while true, hide and show return early, so a
     * running transition cannot be reversed midway.
     */
    private boolean animating;

    public EndPageVerticalScreenTopLayout(@NonNull Context context) {
        super(context);
    }

    public EndPageVerticalScreenTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EndPageVerticalScreenTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EndPageVerticalScreenTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here ensures the inflated children exist before they are looked up.
        bindViews();
    }

    /**
     * Returns early when already collapsed or animating. opLayout is hidden at once rather than
     * animated.
     */
    public void hide() {
        if (!isVisible() || animating) {
            return;
        }
        visible = false;
        Animator animator = createContainerAnimator(true);
        animator.addListener(animatorListener);
        animator.start();
        if (opLayout != null) {
            opLayout.setVisibility(GONE);
        }
    }

    /**
     * Mirror of hide: returns early when already expanded or animating, starts the expanding
     * animation and shows opLayout at once.
     */
    public void show() {
        if (isVisible() || animating) {
            return;
        }
        visible = true;
        Animator animator = createContainerAnimator(false);
        animator.addListener(animatorListener);
        animator.start();
        if (opLayout != null) {
            opLayout.setVisibility(VISIBLE);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * findViewById returns null for a missing id; only opLayout is null-checked in hide and show,
     * and the animators use the other views directly, so those ids must be in the layout.
     */
    private void bindViews() {
        nameView = findViewById(AppResources14.Ids.name);
        avatarView = findViewById(AppResources14.Ids.avatar);
        followButton = (FollowButton) findViewById(AppResources14.Ids.follow);
        chargeView = findViewById(AppResources14.Ids.charge);

        opLayout = findViewById(AppResources14.Ids.op_layout);
        authorLayout = findViewById(AppResources14.Ids.author_layout);
        authorOpLayout = findViewById(AppResources14.Ids.author_op_layout);

        // Each size is the result of scaleByDensity for the given number, truncated to int.
        collapsedPadding = (int) DensityUtils8.scaleByDensity(getContext(), 10);
        expandedPadding = (int) DensityUtils8.scaleByDensity(getContext(), 30);
        expandedWidth = (int) DensityUtils8.scaleByDensity(getContext(), 180);
        collapsedWidth = (int) DensityUtils8.scaleByDensity(getContext(), 70);
        expandedAvatarSize = (int) DensityUtils8.scaleByDensity(getContext(), 60);
        collapsedAvatarSize = (int) DensityUtils8.scaleByDensity(getContext(), 30);
    }

    /**
     * Each child animator reads its start values when it is created, so the set must be built
     * immediately before it starts. setDuration on the set applies 100 ms to every child, so all
     * five finish together.
     */
    private Animator createContainerAnimator(boolean toCollapsed) {
        Animator avatarAnimator = createAvatarAnimator(toCollapsed);
        Animator paddingAnimator = createPaddingAnimator(toCollapsed);
        Animator authorAnimator = createAuthorGroupAnimator(toCollapsed);
        Animator containerAnimator = createAuthorWidthAnimator(toCollapsed);
        Animator nameAnimator = createNameAnimator(toCollapsed);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(avatarAnimator, paddingAnimator, authorAnimator, containerAnimator, nameAnimator);
        animatorSet.setDuration(100);
        return animatorSet;
    }

    /**
     * Collapsing animates the avatar's width and height from scaled 60 to scaled 30, and expanding
     * does the reverse. The layout params are written in place, and the new size is applied on the
     * next layout pass, such as one requested when the padding animator in the same set calls
     * setPadding.
     */
    private Animator createAvatarAnimator(boolean collapse) {
        int fixedAvatarSize = (int) DensityUtils8.scaleByDensity(getContext(), 60);
        int defaultAvatarSize = (int) DensityUtils8.scaleByDensity(getContext(), 30);

        ValueAnimator animator = ValueAnimator.ofInt(
                collapse ? fixedAvatarSize : defaultAvatarSize,
                collapse ? defaultAvatarSize : fixedAvatarSize
        );
        animator.addUpdateListener(animation -> {
            avatarView.getLayoutParams().width = (int) animation.getAnimatedValue();
            avatarView.getLayoutParams().height = (int) animation.getAnimatedValue();
        });

        int duration = avatarView.getMeasuredWidth() / 4;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        return animatorSet;
    }

    /**
     * Only the top padding is animated, 30 to 10 scaled on collapse and back on expand; the other
     * three sides are read again on every frame and kept.
     */
    private Animator createPaddingAnimator(boolean collapse) {
        ValueAnimator animator;
        animator = ValueAnimator.ofInt(
                collapse ? expandedPadding : collapsedPadding,
                collapse ? collapsedPadding : expandedPadding
        );

        animator.addUpdateListener(animation -> {
            int currentPadding = (int) animation.getAnimatedValue();
            setPadding(getPaddingLeft(), currentPadding, getPaddingRight(), getPaddingBottom());
        });

        return animator;
    }

    /**
     * Collapsing computes offsets from the current layout position of authorOpLayout. Expanding
     * animates from whatever translation is current back to zero, so it undoes the collapse from
     * where it stopped.
     */
    private Animator createAuthorGroupAnimator(boolean collapse) {
        ObjectAnimator animatorX;
        ObjectAnimator animatorY;

        if (collapse) {
            // Moves the author group to the top right corner of the parent.
            View parentView = (View) authorOpLayout.getParent();
            // Translation is relative to the laid-out position, so minus its top moves the group's
            // top edge to the parent's top.
            int translateInY = -authorOpLayout.getTop();
            // Example: parent width 1080, right padding 30, group width 400, left 340 and avatar
            // width 180 give 1080 - 30 - 400 - 340 + 90 = 400, putting the group's right edge at
            // 1140, half an avatar width past the padded right edge.
            int translateInX =
                    parentView.getWidth()
                            - parentView.getPaddingRight()
                            - authorOpLayout.getMeasuredWidth()
                            - authorOpLayout.getLeft()
                            + avatarView.getMeasuredWidth() / 2;
            animatorX = ObjectAnimator.ofFloat(authorOpLayout, "translationX", 0, translateInX);
            animatorY = ObjectAnimator.ofFloat(authorOpLayout, "translationY", 0, translateInY);
        } else {
            animatorX = ObjectAnimator.ofFloat(authorOpLayout, "translationX", authorOpLayout.getTranslationX(), 0);
            animatorY = ObjectAnimator.ofFloat(authorOpLayout, "translationY", authorOpLayout.getTranslationY(), 0);
        }

        Animator authorAnimator = animatorX;
        Animator ownerAnimator = animatorY;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(authorAnimator, ownerAnimator);
        return animatorSet;
    }

    private Animator createAuthorWidthAnimator(boolean collapse) {
        Animator widthAnimator;
        Animator heightAnimator;
        // start and end are the expanded and collapsed sizes, 180 and 70 scaled, swapped when
        // expanding.
        int start = collapse ? expandedWidth : collapsedWidth;
        int end = collapse ? collapsedWidth : expandedWidth;

        ValueAnimator animator = ValueAnimator.ofInt(
                authorLayout.getMeasuredWidth(),
                (collapse ? avatarView.getMeasuredWidth() / 2 : -avatarView.getMeasuredWidth() / 2) + authorLayout.getMeasuredWidth()
        );
        animator.addUpdateListener(animation -> authorLayout.getLayoutParams().width = (int) animation.getAnimatedValue());
        widthAnimator = animator;

        // Only the height of this layout is animated.
        animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(animation -> {
            // getLayoutParams requires this view to be attached to a parent; the height is written
            // in place on each frame.
            getLayoutParams().height = (int) animation.getAnimatedValue();
        });
        heightAnimator = animator;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(heightAnimator);
        return animatorSet;
    }

    private Animator createNameAnimator(boolean collapse) {
        ObjectAnimator animator;
        // Collapsing moves the name down by a scaled 5, and expanding moves it from its current
        // offset back to 0.
        int fixedTransition = (int) (DensityUtils8.scaleByDensity(getContext(), 5));

        animator = ObjectAnimator.ofFloat(nameView, "translationY", collapse ? 0 : nameView.getTranslationY(), collapse ? fixedTransition : 0);

        return animator;
    }

    /**
     * Added to the outer set in hide and show before start, so the flag is set as the set begins.
     * Both end and cancel clear it, so an interrupted animation does not block later hide or show
     * calls.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            animating = false;
        }
    };
}
