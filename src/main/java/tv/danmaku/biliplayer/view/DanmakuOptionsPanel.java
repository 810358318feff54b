/*
 * Binds the danmaku input options view and turns the user's choices of color, text size and
 * display type into the numbers a sender needs. bind must run first: it looks up each child view,
 * paints every color button whose tag is a string in that color, and registers a click listener
 * that calls toggleColorOptions. The toggle switches between the basic options and the color row
 * by animating their widths with WidthAnimation and rotating the more icon. The getters return
 * defaults when bind has not set the groups.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.player.AppResources14;
import app.player.DensityUtils8;
import app.player.ThemeUtils;

public abstract class DanmakuOptionsPanel implements CheckBoxGroup.CheckedChangeListener {

    protected ViewGroup container, optionsView, basicOptions, moreOptions;
    protected ColorPickerRadioGroup colorGroup;
    protected RadioGroup typeGroup, textSizeGroup;
    protected WidthAnimation basicExpandAnim, colorExpandAnim, basicCollapseAnim, colorCollapseAnim;
    protected RadioButton currentColorButton;
    protected View moreIcon;
    protected RotateAnimation moreIconExpandAnim, moreIconCollapseAnim;
    /**
     * basicWidth starts at -1 and colorWidth at 0, so toggleColorOptions captures each measured
     * width on a call where the stored value is not positive. The captured basicWidth is later the
     * target of the collapse animation.
     */
    protected int basicWidth = -1, colorWidth;

    /**
     * A null root is ignored. Otherwise the layout must contain every id looked up below, because
     * each result is used without a null check.
     */
    public void bind(final ViewGroup root) {
        if (root == null) {
            return;
        }
        container = root;
        optionsView = (ViewGroup) container.findViewById(AppResources14.Ids.danmaku_input_options);
        optionsView.setOnClickListener(clickListener);

        basicOptions = (ViewGroup) optionsView.findViewById(AppResources14.Ids.input_options_basic);
        moreOptions = (ViewGroup) optionsView.findViewById(AppResources14.Ids.input_options_more);
        moreOptions.setOnClickListener(clickListener);

        colorGroup = (ColorPickerRadioGroup) optionsView.findViewById(AppResources14.Ids.input_options_color_group);
        // The panel registers itself to receive check changes in the color group.
        colorGroup.setOnCheckedChangeListener(DanmakuOptionsPanel.this);
        int count = colorGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = colorGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                Object objTag = child.getTag();
                if (objTag instanceof String) {
                    // A color button carries its color as a hex string tag without the leading
                    // '#'. For example, the tag "FF0000" is parsed as "#FF0000" and painted as a
                    // rectangle with 4dp corners. Color.parseColor throws on a malformed tag, and
                    // buttons with non-string tags keep their own background.
                    child.setBackgroundDrawable(createRoundDrawable(root.getContext(), 4, Color.parseColor("#" + objTag)));
                }
            }
        }

        currentColorButton = (RadioButton) optionsView.findViewById(AppResources14.Ids.input_options_color_current);
        moreIcon = optionsView.findViewById(AppResources14.Ids.input_options_color_more_icon);

        textSizeGroup = (RadioGroup) optionsView.findViewById(AppResources14.Ids.input_options_group_textsize);
        typeGroup = (RadioGroup) optionsView.findViewById(AppResources14.Ids.input_options_group_type);

        // The current-color button shows the color icon tinted opaque white.
        currentColorButton.setBackgroundDrawable(ThemeUtils.getTintedDrawable(currentColorButton.getContext(),
                AppResources14.DrawableIds.biliplayer_ic_danmaku_color, 0xFFFFFFFF));
    }

    /**
     * Converts dp to pixels using the display density and truncates to int. For example, 4dp at
     * density 2.0 gives an 8px corner radius. Each call builds a new drawable, so the buttons
     * never share one instance.
     */
    public static Drawable createRoundDrawable(Context context, int dp, int color) {
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only these three ids toggle the color row; a click from any other view that reaches
            // this listener is ignored.
            if (id == AppResources14.Ids.input_options_color_current
                    || id == AppResources14.Ids.input_options_color_more_icon
                    || id == AppResources14.Ids.input_options_more) {
                toggleColorOptions();
            }
        }
    };

    /**
     * The direction depends on the color row's current measured width. Zero means the row is
     * collapsed, so it expands; any other width collapses it.
     */
    protected void toggleColorOptions() {
        if (basicWidth <= 0) {
            basicWidth = basicOptions.getMeasuredWidth();
        }
        if (colorWidth <= 0) {
            colorWidth = colorGroup.getMeasuredWidth();
        }

        // Running animations are cleared first, so a tap in the middle of an animation starts the
        // new one cleanly.
        basicOptions.clearAnimation();
        colorGroup.clearAnimation();
        moreIcon.clearAnimation();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionsView.getLayoutParams();
        if (colorGroup.getMeasuredWidth() == 0) {
            if (basicExpandAnim == null) {
                // The basic options shrink to zero width over one second, and fillAfter keeps the
                // final state after the animation ends.
                basicExpandAnim = new WidthAnimation(basicOptions, 0, false);
                basicExpandAnim.setDuration(1000);
                basicExpandAnim.setFillAfter(true);
            }
            // reset rewinds currentWidth and the finished flag, so a cached animation can be
            // played again.
            basicExpandAnim.reset();

            // 42dp is scaled by the display density, for example to 84px at density 2.0. It is
            // used both as the left margin of the options view and as the space kept free beside
            // the expanded color row.
            int minMargin = (int) DensityUtils8.scaleByDensity(optionsView.getContext(), 42f);
            if (colorExpandAnim == null) {
                // The expanded color width is computed only once, when this animation is first
                // built: the options view width minus the more area width minus the margin. For
                // example, 600 - 100 - 84 = 416px. Later expansions reuse that target.
                colorExpandAnim = new WidthAnimation(colorGroup,
                        optionsView.getMeasuredWidth() - moreOptions.getMeasuredWidth() - minMargin, false);
                colorExpandAnim.setDuration(1000);
                colorExpandAnim.setFillAfter(true);
            }
            colorExpandAnim.reset();

            if (moreIconExpandAnim == null) {
                // The icon turns 180 degrees about its centre, starting after 300ms and lasting
                // 300ms, so it finishes before the one-second width animations.
                moreIconExpandAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                moreIconExpandAnim.setDuration(300);
                moreIconExpandAnim.setStartOffset(300);
                moreIconExpandAnim.setFillAfter(true);
            }

            basicOptions.startAnimation(basicExpandAnim);
            colorGroup.startAnimation(colorExpandAnim);
            moreIcon.startAnimation(moreIconExpandAnim);

            // The margin jumps straight to its new value through setLayoutParams at the end of the
            // method; it is not animated.
            params.leftMargin = minMargin;
        } else {
            if (basicCollapseAnim == null) {
                // Collapsing restores the basic options to the width captured on the first toggle.
                // The start width is whatever the view measured when this object was built.
                basicCollapseAnim = new WidthAnimation(basicOptions, basicWidth, false);
                basicCollapseAnim.setDuration(1000);
                basicCollapseAnim.setFillAfter(true);
            }
            basicCollapseAnim.reset();

            if (colorCollapseAnim == null) {
                colorCollapseAnim = new WidthAnimation(colorGroup, 0, false);
                colorCollapseAnim.setDuration(1000);
                colorCollapseAnim.setFillAfter(true);
            }
            colorCollapseAnim.reset();

            if (moreIconCollapseAnim == null) {
                moreIconCollapseAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                moreIconCollapseAnim.setDuration(300);
                moreIconCollapseAnim.setStartOffset(300);
                moreIconCollapseAnim.setFillAfter(true);
            }

            basicOptions.startAnimation(basicCollapseAnim);
            colorGroup.startAnimation(colorCollapseAnim);
            moreIcon.startAnimation(moreIconCollapseAnim);

            params.leftMargin = 0;
        }
        optionsView.setLayoutParams(params);
    }

    /**
     * Animates a view's width by writing layoutParams.width on each frame and requesting layout,
     * rather than through the Transformation. The start width and the direction are fixed when the
     * object is constructed, not when it starts. So a cached instance always replays from that
     * same start width, and it grows whenever the target is at least the start.
     */
    public static class WidthAnimation extends Animation {
        public WidthAnimation(View v, int targetWidth, boolean matchParent) {
            this.targetView = v;
            originalWidth = this.targetView.getMeasuredWidth();
            this.targetWidth = targetWidth;
            currentWidth = originalWidth;
            if (originalWidth > targetWidth) {
                growing = false;
            } else {
                growing = true;
            }
            this.matchParent = matchParent;
        }

        View targetView;

        boolean growing = false;

        int originalWidth;

        int targetWidth;

        int currentWidth = 0;

        private boolean finished = false;

        boolean matchParent = false;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (finished) {
                return;
            }
            if (growing && currentWidth < targetWidth) {
                // Each frame moves toward the target by the interpolated fraction of the remaining
                // gap, not of the total, so the progress compounds. For example, going from 0
                // toward 400, a frame at time 0.5 gives 200, and the next frame at 0.75 gives 200
                // + 200 * 0.75 = 350. Time 1 lands exactly on the target.
                currentWidth = (int) (currentWidth + (targetWidth - currentWidth) * interpolatedTime);
            }
            if (!growing && currentWidth > targetWidth) {
                currentWidth = (int) (currentWidth - (currentWidth - targetWidth) * interpolatedTime);
            }

            // With matchParent set, the last frame writes MATCH_PARENT instead of a pixel width.
            // This panel always passes false.
            if (matchParent && interpolatedTime == 1) {
                targetView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                targetView.getLayoutParams().width = currentWidth;
            }
            targetView.requestLayout();
            // After the frame at time 1, later calls return early and leave the final width in
            // place.
            if (interpolatedTime == 1) {
                finished = true;
            }
        }

        @Override
        public void reset() {
            // Restores the start width captured at construction before replaying, so the animation
            // does not continue from the last frame.
            currentWidth = originalWidth;
            finished = false;
            super.reset();
        }

        @Override
        public void initialize(int parentWidth, int parentHeight, int parentPadding, int childPadding) {
            super.initialize(parentWidth, parentHeight, parentPadding, childPadding);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation changes layout bounds.
            return true;
        }
    }

    public int getCheckedColor2() {
        // Masks off the alpha byte and keeps only 24-bit RGB, for example 0xFFFF0000 becomes
        // 0xFF0000. White (0xFFFFFF) is returned when the group is unbound.
        return colorGroup != null ? (0xFFFFFF) & colorGroup.getCheckedColor() : 0xFFFFFF;
    }

    public int getTextSize() {
        // The small-text button maps to 18; any other selection, or no group, maps to 25.
        return textSizeGroup != null && textSizeGroup.getCheckedRadioButtonId() == AppResources14.Ids.input_options_small_textsize ?
                18 : 25;
    }

    // 1: scrolling, 5: fixed at top, 4: fixed at bottom
    public int getDanmakuType() {
        // The value stays 1 when the group is unbound, when the scrolling button is checked, or
        // when no known button is checked.
        int type = 1;
        if (typeGroup != null) {
            int checkedId = typeGroup.getCheckedRadioButtonId();
            if (checkedId != AppResources14.Ids.input_options_rl_type) {
                if (checkedId == AppResources14.Ids.input_options_top_type) {
                    type = 5;
                } else if (checkedId == AppResources14.Ids.input_options_bottom_type) {
                    type = 4;
                }
            }
        }
        return type;
    }
}
