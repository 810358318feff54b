/*
 * Draws a row of equal-width menu tabs from a list of DropDownMenuItem, with an arrow per tab that
 * mirrors each item's isSelect flag and a small indicator that moves under the chosen tab. setData
 * copies the items and rebuilds the tab views. A click selects a tab through setCurrentMenu, marks
 * exactly one item as selected, notifies the listener and refreshes the arrows. The indicator
 * slides by a ValueAnimator that interpolates IndicatorBounds between the previous and current
 * tab; onAnimationUpdate centres the indicator on each frame. currentIndex, lastIndex and
 * firstSelection together decide whether it slides or jumps.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.PreferenceResources;

import java.util.ArrayList;

public class DropDownMenuHead extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener, Animation.AnimationListener {

    /**
     * Receives the clicked tab's position, plus whether that tab was already the current one
     * before the click.
     */
    interface OnMenuSelectListener {
        /**
         *
         * @param position the menu selected
         * @param isReSelect the clicked menu is the currently selected one
         */
        void onItemSelected(int position, boolean isReSelect);
    }

    /**
     * Holds the element objects passed to setData; clicks write isSelect onto those same objects.
     */
    private final ArrayList<DropDownMenuItem> items = new ArrayList<>();
    private OnMenuSelectListener onMenuSelectListener;

    /**
     * Snapshot of items.size() taken when the views were built; refreshItemViews loops up to it
     * over the container's children.
     */
    private int itemCount;
    /**
     * -1 means no tab is selected; lastIndex holds the previous currentIndex so the slide knows
     * where to start.
     */
    private int currentIndex = -1;
    private int lastIndex = -1;
    private int bgColor;
    private int lineColor;

    // 显示索引的imageview
    private final ImageView indicatorView;
    private final LinearLayout menuContainer;
    private final View lineView;
    // imageview得矩形
    private final Rect indicatorRect = new Rect();
    // 动画插值器
    private final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.0f);

    /**
     * Both bounds objects are reused for every slide: animateIndicator overwrites their fields and
     * passes them to the animator again.
     */
    private final IndicatorBounds targetBounds = new IndicatorBounds();
    private final IndicatorBounds startBounds = new IndicatorBounds();
    private final ValueAnimator indicatorAnimator;

    // 索引得宽度
    private final int indicatorWidth;
    // 动画是否启用
    private boolean animateEnabled = true;
    // 是否使用回弹插值器
    private boolean animateOnSelect = true;
    // 动画周期
    private long animDuration;
    // 动画是否进行中
    private boolean animating;
    // 是否为第一次选择
    private boolean firstSelection = true;

    public DropDownMenuHead(Context context) {
        this(context, null);
    }

    public DropDownMenuHead(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DropDownMenuHead(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet);
        LayoutInflater.from(context).inflate(PreferenceResources.LayoutRes2.bili_app_layout_drop_down_menu_head, this, true);
        menuContainer = findViewById(PreferenceResources.IdRes2.menu_container);
        lineView = findViewById(PreferenceResources.IdRes2.line);
        indicatorView = findViewById(PreferenceResources.IdRes2.indicator);

        menuContainer.setBackgroundColor(bgColor);
        lineView.setBackgroundColor(lineColor);

        // 14.5 dp converted with rounding, for example 29 px at density 2.0 and 44 px at density
        // 3.0.
        indicatorWidth = dpToPx(14.5f);
        // The update callback on this class repositions the indicator on every frame.
        indicatorAnimator = ValueAnimator.ofObject(new IndicatorBoundsEvaluator(), startBounds, targetBounds);
        indicatorAnimator.addUpdateListener(this);
        animateEnabled = true;
        animateOnSelect = true;
        firstSelection = true;
    }

    public void setData(ArrayList<? extends DropDownMenuItem> newItems, OnMenuSelectListener onMenuSelectListener) {
        this.onMenuSelectListener = onMenuSelectListener;

        items.clear();
        items.addAll(newItems);
        // A previous selection is kept across new data unless its index no longer exists. For
        // example, currentIndex 3 with a new list of 3 items drops the selection and hides the
        // indicator.
        if(currentIndex >= items.size()) {
            currentIndex = -1;
            firstSelection = true;
            indicatorView.setVisibility(GONE);
        }
        buildMenuItems();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if(attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, PreferenceResources.PreferenceStyleables.DropDownMenuHead);
            if(typedArray != null) {
                // The fallbacks apply only when an AttributeSet exists but lacks the attribute;
                // with no AttributeSet both colours stay 0.
                bgColor = typedArray.getColor(PreferenceResources.PreferenceStyleables.DropDownMenuHead_bgColor, Color.parseColor("#F4F4F4"));
                lineColor = typedArray.getColor(PreferenceResources.PreferenceStyleables.DropDownMenuHead_lineColor, Color.parseColor("#f8f8ff"));
                typedArray.recycle();
            }
        }
    }

    /**
     * The container is emptied first, and each new tab's index is stored as its view tag; the
     * click handler reads the position back from that tag.
     */
    private void buildMenuItems() {
        menuContainer.removeAllViews();
        itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            View menuItem = View.inflate(getContext(), PreferenceResources.LayoutRes2.bili_app_layout_drop_down_menu_item, null);
            menuItem.setTag(i);
            TextView textView = menuItem.findViewById(PreferenceResources.IdRes2.menu);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            // Long names are kept on one line, cut at 6 ems with an ellipsis at the end.
            textView.setMaxEms(6);
            addMenuItem(i, menuItem);
        }
        // true so the names are written as well as the arrow states.
        refreshItemViews(true);
    }

    public LinearLayout getMenuContainer() {
        return menuContainer;
    }

    private void addMenuItem(int index, View menuItem) {
        menuItem.setOnClickListener(v -> {
            // Clicks are dropped while the indicator animator runs or animating is true. The flag
            // is set only through the Animation callbacks below.
            if(animating || indicatorAnimator.isRunning()) {
                return;
            }
            int position = (Integer) v.getTag();
            // Computed before setCurrentMenu, because that call overwrites currentIndex with the
            // new position.
            boolean isReSelect = position == currentIndex;
            setCurrentMenu(position);

            // Exactly one item ends up selected, and on a reselect the clicked item stays
            // selected.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isSelect = position == i;
            }
            if(onMenuSelectListener != null) {
                onMenuSelectListener.onItemSelected(position, isReSelect);
            }
            // false because the names have not changed; only the arrows are updated.
            refreshItemViews(false);
        });
        // Zero width with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        menuContainer.addView(menuItem, index, wrapLp);
    }

    private void refreshItemViews(boolean needSetName) {
        for (int i = 0; i < itemCount; i++) {
            View child = menuContainer.getChildAt(i);
            TextView menu = child.findViewById(PreferenceResources.IdRes2.menu);
            ImageView arrow = child.findViewById(PreferenceResources.IdRes2.arrow);
            if(needSetName) {
                menu.setText(items.get(i).name);
            }
            arrow.setSelected(items.get(i).isSelect);
        }
    }

    /**
     * The item, its arrow and the indicator are cleared, but currentIndex keeps its value, so
     * clicking the same tab afterwards reports isReSelect as true. firstSelection is reset, so the
     * next selection jumps instead of sliding.
     */
    public void clearSelection() {
        if(menuContainer != null && hasCurrentSelection()) {
            items.get(currentIndex).isSelect = false;
            ImageView arrow = menuContainer.getChildAt(currentIndex).findViewById(PreferenceResources.IdRes2.arrow);
            arrow.setSelected(false);
            indicatorView.setVisibility(GONE);
            firstSelection = true;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The tab click handler ignores clicks while this flag is true.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Selects the menu at a given index.
     * 选择指定索引的菜单项
     *
     * @param index the index of the menu to be selected
     */
    public void setCurrentMenu(int index) {
        // The previous index is saved before being replaced, because animateIndicator slides from
        // lastIndex to currentIndex.
        lastIndex = currentIndex;
        currentIndex = index;

        if(indicatorView.getVisibility() != VISIBLE) {
            indicatorView.setVisibility(VISIBLE);
        }

        if(animateEnabled) {
            if(firstSelection) {
                // Skip animating from last to first position if this is the first time the user is selecting the tab
                // 第一次选择，最后一个和第一个位置不做动画
                firstSelection = false;
                // Making lastIndex equal currentIndex gives equal start and target bounds, so
                // animateIndicator places the indicator directly.
                lastIndex = currentIndex;
            }
            animateIndicator();
        } else {
            // With animation off, the indicator jumps straight under the chosen tab.
            moveIndicatorToCurrent();
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        menuContainer.setBackgroundColor(this.bgColor);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        lineView.setBackgroundColor(this.lineColor);
    }

    /**
     * 根据当前被选择的位置来更新索引的动画
     */
    private void animateIndicator() {
        if (hasCurrentSelection()) {
            // There is a current selection, animate indicator to currently selected tab
            // 获取当前选择view的left和right
            View currentView = menuContainer.getChildAt(currentIndex);
            // The bounds come from the tab views' laid-out left and right edges.
            targetBounds.left = currentView.getLeft();
            targetBounds.right = currentView.getRight();

            // 获取上一次选择view的left和right
            View lastView = menuContainer.getChildAt(lastIndex);
            startBounds.left = lastView.getLeft();
            startBounds.right = lastView.getRight();

            // 如果以上两个值相等的话，不变换索引View的位置
            if(startBounds.left == targetBounds.left && startBounds.right == targetBounds.right) {
                moveIndicatorToCurrent();
            } else {
                // The same reused objects are handed over again because their fields were just
                // overwritten.
                indicatorAnimator.setObjectValues(startBounds, targetBounds);
                // The overshoot interpolator is installed only when animateOnSelect is true;
                // otherwise the animator keeps whatever interpolator it already has.
                if(animateOnSelect) {
                    indicatorAnimator.setInterpolator(overshootInterpolator);
                }

                // The duration is fixed on the first slide at 600 ms with overshoot or 250 ms
                // without, and later slides reuse that value.
                if(animDuration <= 0) {
                    animDuration = animateOnSelect ? 600 : 250;
                }
                indicatorAnimator.setDuration(animDuration);
                indicatorAnimator.start();
            }
        }
    }

    /**
     * 移动索引位置到被选择的位置
     */
    private void moveIndicatorToCurrent() {
        if(hasCurrentSelection()) {
            View currentView = menuContainer.getChildAt(currentIndex);
            // Centres the indicator in the tab: left 200, width 180 and indicatorWidth 29 give 200
            // + 151 / 2 = 275, so the indicator spans 275 to 304.
            indicatorRect.left = currentView.getLeft() + (currentView.getWidth() - indicatorWidth) / 2;
            indicatorRect.right = indicatorRect.left + indicatorWidth;
            indicatorView.setX(indicatorRect.left);
        }
    }

    /**
     * Whether a tab is currently selected 是否有被选择的索引
     */
    private boolean hasCurrentSelection() {
        // -1 is the only value that means no selection.
        return currentIndex > -1;
    }

    /**
     * Animate from the tab which the indicator is currently at to the currently selected tab
     * 执行从之前点击的位置动画到此次选择的位置的动画
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // There is a current selection, animate indicator to currently selected tab
        // 存在被选择的索引
        if(hasCurrentSelection()) {
            View currentView = menuContainer.getChildAt(currentIndex);
            IndicatorBounds bounds = (IndicatorBounds) animation.getAnimatedValue();
            indicatorRect.left = (int) bounds.left;
            indicatorRect.right = (int) bounds.right;

            // Match target width of text size
            float left = bounds.left + (currentView.getWidth() - indicatorWidth) / 2;
            indicatorRect.left = (int) left;
            indicatorRect.right = indicatorRect.left + (int) indicatorWidth;
            indicatorView.setX(indicatorRect.left);
        }

    }

    /**
     * Horizontal edges in pixels, held as floats so the in-between frames can be fractional.
     */
    static class IndicatorBounds {
        public float left;
        public float right;
    }

    /**
     * Interpolates each edge linearly and returns a new object per frame, so the shared start and
     * target objects are never changed. A fraction above 1 from the overshoot interpolator pushes
     * the edges past the target.
     */
    private static class IndicatorBoundsEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
             return interpolate(fraction, (IndicatorBounds) startValue, (IndicatorBounds) endValue);
        }

        public IndicatorBounds interpolate(float fraction, IndicatorBounds startValue, IndicatorBounds endValue) {
            // For example, fraction 0.5 from left 0, right 180 to left 360, right 540 gives left
            // 180, right 360.
            float left = startValue.left + (endValue.left - startValue.left) * fraction;
            float right = startValue.right + (endValue.right - startValue.right) * fraction;

            IndicatorBounds evaluatedBounds = new IndicatorBounds();
            evaluatedBounds.left = left;
            evaluatedBounds.right = right;
            return evaluatedBounds;
        }
    }

    protected int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 14.5 dp at density 2.0 gives
        // 29.5, cast to 29.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
