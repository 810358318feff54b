/*
 * Animates a rise in a counter shown in two TextViews. The count view ticks up from a base value
 * by the accumulated count, then a badge view pops in, holds, and shrinks away. Callers accumulate
 * increments with addCount, bind both views, and then call animateCount. Nothing runs until both
 * views are bound and the count is positive. The three animators play in sequence inside one
 * AnimatorSet, and when the set ends or is cancelled the count returns to zero and the badge is
 * hidden.
 */
package tv.danmaku.bili.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import app.player.ThemeUtils;

import tv.danmaku.bili.AppResources;

public class CountAnimator {
    private int offset;
    private int count;
    @Nullable
    private TextView badgeView;
    @Nullable
    private TextView countView;
    private AnimatorSet animatorSet;
    private RelativeSizeSpan sizeSpan;
    private ForegroundColorSpan colorSpan;
    private SpannableStringBuilder textBuilder;


    public CountAnimator(@NonNull Context context) {
        final int titleColor = ThemeUtils.getColor(context, AppResources.color.daynight_color_text_title);
        // The number part is drawn at 1.17 times the surrounding text size, in the theme's title
        // color.
        sizeSpan = new RelativeSizeSpan(1.17f);
        colorSpan = new ForegroundColorSpan(titleColor);
        textBuilder = new SpannableStringBuilder();
    }

    public void bindViews(@NonNull TextView countView, @NonNull TextView badgeView) {
        this.countView = countView;
        this.badgeView = badgeView;
    }

    private void updateTranslation() {
        if (countView != null && badgeView != null) {
            // Half the measured width of the whole current text, plus half the view width, minus 4
            // dp; e.g. text 60 px, view 200 px, density 2 gives 30 + 100 - 8 = 122, so the badge
            // moves 122 px left.
            float offset = countView.getPaint().measureText(countView.getText().toString()) / 2
                    + countView.getWidth() / 2.0f
                    - dpToPx(4);
            badgeView.setTranslationX(-offset);
        }
    }

    /**
     * origin is the value shown before the increase; with origin 98 and count 5 the frames step
     * from 98 to 103, each formatted by CountFormatter.
     */
    public void animateCount(final long origin, final String unit) {
        if (countView != null && badgeView != null && count > 0) {
            animatorSet = new AnimatorSet();
            ValueAnimator textAnimator = ValueAnimator
                    .ofInt(0, count)
                    .setDuration(280);
            textAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                String text = CountFormatter.formatCount(origin + value, "0");
                countView.setText(buildText(text, unit));
            });
            textAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The badge is positioned only after the final text is set, because the offset
                    // depends on the measured text width.
                    updateTranslation();
                    super.onAnimationEnd(animation);
                }
            });
            // Pivot at the right edge and vertical center, so the badge scales toward and away
            // from its right side.
            badgeView.setPivotX(badgeView.getWidth());
            badgeView.setPivotY(badgeView.getHeight() / 2.0f);
            // Overshoots to 1.05, dips to 0.95 and settles at full size over 360 ms.
            ValueAnimator startAnimator = ValueAnimator
                    .ofFloat(0, 1.05f, 0.95f, 1)
                    .setDuration(360);
            startAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                badgeView.setScaleX(value);
                badgeView.setScaleY(value);
            });
            startAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The badge becomes visible only when its scale-in actually starts, after the
                    // 80 ms delay.
                    badgeView.setVisibility(View.VISIBLE);
                }
            });
            startAnimator.setStartDelay(80);
            ValueAnimator endAnimator = ValueAnimator
                    .ofFloat(1, 0.95f, 1.05f, 0)
                    .setDuration(360);
            endAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                badgeView.setScaleX(value);
                badgeView.setScaleY(value);
            });
            // Inside a sequential set this delay keeps the badge at full size for 1400 ms before
            // it shrinks.
            endAnimator.setStartDelay(1400);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Both end and cancel zero the count, so increments added while the animation
                    // runs are dropped too.
                    count = 0;
                    badgeView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    count = 0;
                    badgeView.setVisibility(View.INVISIBLE);
                }
            });
            // Total run is 280 + 80 + 360 + 1400 + 360 = 2480 ms.
            animatorSet.playSequentially(textAnimator, startAnimator, endAnimator);
            animatorSet.start();
        }
    }

    public SpannableStringBuilder buildText(String text, String unit) {
        // The same builder and spans are reused, so each returned value is overwritten by the next
        // call; exclusive spans cover only the number, leaving the appended unit in the default
        // style.
        textBuilder.clear();
        textBuilder.clearSpans();
        textBuilder.append(text);
        textBuilder.setSpan(sizeSpan, 0, textBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.setSpan(colorSpan, 0, textBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append("\n").append(unit);
        return textBuilder;
    }

    public void cancelAnimation() {
        // Cancelling a running set fires the listener that zeros the count and hides the badge.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    public void addCount(int change) {
        count += change;
    }

    /**
     * Leaves the bound views and any running animation untouched.
     */
    public void reset() {
        offset = 0;
        count = 0;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's, and truncates; e.g. 3 dp at density
        // 1.5 gives 4.5, cast to 4 px.
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
