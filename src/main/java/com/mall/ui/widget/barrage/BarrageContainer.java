package com.mall.ui.widget.barrage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.domain.home2.bean.HomeUgc;

import java.util.ArrayList;
import java.util.List;

/**
 * The users' comments of a feed card drifting across it as a barrage: the comments dealt in turn
 * to a number of lines, each line starting at its own offset (dp) and moving right to left while
 * the barrage runs.
 */
public class BarrageContainer extends LinearLayout {

    /** How far a line moves in a second, in dp. */
    private static final float SPEED_DP = 40f;

    private final List<LinearLayout> lines = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private boolean nightMode;
    private boolean highlightFirst = true;

    public BarrageContainer(Context context) {
        this(context, null);
    }

    public BarrageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipChildren(false);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /** Whether the first comment stands out (pink) from the others. */
    public void setHighlightFirst(boolean highlightFirst) {
        this.highlightFirst = highlightFirst;
    }

    /** Deals the comments to lineCount lines; line i starts offsets[i] dp from the left. */
    public void setUgcBarrages(List<HomeUgc> ugcList, int lineCount, int[] offsets) {
        stop();
        removeAllViews();
        lines.clear();
        for (int i = 0; i < lineCount; i++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            int offset = offsets != null && i < offsets.length ? dp(offsets[i]) : 0;
            line.setPadding(offset, 0, 0, dp(6));
            addView(line, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lines.add(line);
        }
        for (int i = 0; ugcList != null && i < ugcList.size() && lineCount > 0; i++) {
            HomeUgc ugc = ugcList.get(i);
            TextView item = new TextView(getContext());
            item.setText(ugc.text);
            item.setSingleLine(true);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setPadding(dp(8), dp(2), dp(8), dp(2));
            item.setTextColor(i == 0 && highlightFirst ? Color.parseColor("#FFFB7299")
                    : nightMode ? Color.parseColor("#FFBDBDBD") : Color.parseColor("#FF505050"));
            item.setBackgroundColor(nightMode ? Color.parseColor("#33FFFFFF") : Color.parseColor("#1A000000"));
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dp(12);
            lines.get(i % lineCount).addView(item, params);
        }
    }

    /** The lines start moving (again from where they are put). */
    public void start() {
        stop();
        for (final LinearLayout line : lines) {
            line.measure(0, 0);
            final int distance = Math.max(line.getMeasuredWidth(), 1);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, -distance);
            animator.setDuration((long) (distance / (float) dp(SPEED_DP) * 1000));
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> line.setTranslationX((float) a.getAnimatedValue()));
            animator.start();
            animators.add(animator);
        }
    }

    public void stop() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
