/*
 * Lays children out left to right and wraps them onto a new line when the next child, margins
 * included, no longer fits between the horizontal paddings. onMeasure walks the children to find
 * the widest line and the summed line heights, honoring maxLine and the single-line option, and
 * stores the line count. onLayout walks the children again and groups them into the lines,
 * lineHeights and lineWidths lists. It then places each line below the previous one, aligned left,
 * centered or right according to gravity. Children use MarginLayoutParams, which the
 * generateLayoutParams overrides supply.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;

import java.util.ArrayList;
import java.util.List;

public class TagFlowLayout extends ViewGroup {
    /**
     * Rebuilt from scratch on every onLayout; entry i of lines, lineHeights and lineWidths all
     * describe the same line.
     */
    protected List<List<View>> lines = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();
    /**
     * Written at the end of onMeasure, so it reflects the last measure pass rather than the last
     * layout.
     */
    private int lineCount;

    public void setMaxLine(int maxLine) {
        // Zero, the default, means no line limit in both onMeasure and onLayout.
        this.maxLine = maxLine;
        requestLayout();
    }

    private int maxLine = 0;
    private boolean singleLine = false;
    /**
     * Reused as the current-line buffer in onLayout; each wrap stores it into lines and starts a
     * new list.
     */
    private List<View> lineViews = new ArrayList<>();

    private int gravity; // 对齐方式

    public void setmGravity(int mGravity) {
        this.gravity = mGravity;
        requestLayout();
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, AppResources6.Styleable.TagFlowLayout);
        // A missing attribute gives -1, the left-aligned case in onLayout.
        gravity = array.getInt(AppResources6.Styleable.TagFlowLayout_gravity, -1);
        singleLine = array.getBoolean(AppResources6.Styleable.TagFlowLayout_singleLine, false);
        array.recycle();
    }

    public void setSingleLine(boolean singleLine) {
        // Setting the same value again skips the relayout.
        if (this.singleLine == singleLine){
            return;
        }
        this.singleLine = singleLine;
        requestLayout();
    }

    public int getLineCount() {
        return lineCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int lineOneHeight = 0;

        int line = 1;
        boolean isFirstLine = true;

        int cCount = getChildCount();

        // 测量模式为 wrap_content的解析
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Stops once the line counter passes a nonzero maxLine. The same check after sizing a
            // child ends the loop as soon as a wrap opens a line beyond the limit.
            if(line>maxLine && maxLine!=0){
                break;
            }
            if (child.getVisibility() == GONE) {
                // A GONE last child still has to close the open line, because the usual closing
                // step below is never reached for it.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Widths and heights include margins, matching how onLayout decides where to wrap.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 如果已经需要换行
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                // 对比得到最大宽度
                width = Math.max(width, lineWidth);
                // Example: content width 200 and child widths 80, 80, 80 give lineWidth 80 and
                // then 160. The third child makes 240 > 200, so width becomes 160, lineWidth
                // restarts at 80 and line becomes 2.
                lineWidth = childWidth;
                // 重新开启新行，开始记录
                // 叠加当前行的高度
                height += lineHeight;
                lineHeight = childHeight;
                // A first child wider than the content area also takes this branch with lineWidth
                // 0, counting an empty line of height 0 before it.
                line++;
                if (singleLine && isFirstLine) {
                    // At this point height holds only the first line's height, because no other
                    // line has been added to it yet.
                    lineOneHeight = height;
                    //determine first flowlayout's line which contains height of every item
                    isFirstLine = false;
                }

            } else { // 否则累加值lineWidth,lineHeight取最大高度
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if(line>maxLine && maxLine!=0){
                break;
            }
            // Only the last child closes the final line; earlier lines add their height as they
            // end.
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // With no wrap at all, the loop never set lineOneHeight, so the single line's height is
        // taken directly.
        if (singleLine && line == 1 && isFirstLine) {
            //determine the line contains the height of every items only when the number of lines is 1 and singleline set true
            lineOneHeight = lineHeight;
        }

        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        // In single-line mode a non-exact height covers just the first line plus vertical padding,
        // however many lines the children would need.
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : singleLine ? lineOneHeight + getPaddingTop() + getPaddingBottom() : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);

        // When a nonzero maxLine stops the loop, line already counts the line that would have
        // started, so the stored count is maxLine + 1 in that case.
        lineCount = line;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clearing makes each pass rebuild the line grouping from the children's current measured
        // sizes.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        lineViews.clear();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = getWidth();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            //如果需要换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin >
                    width - getPaddingLeft() - getPaddingRight()) {
                // 记录LineHeight
                lineHeights.add(lineHeight);
                // 记录当前行的Views
                lines.add(lineViews);
                // 记录当前行的宽度
                lineWidths.add(lineWidth);
                // 重置宽度和高度
                lineWidth = 0;
                // The new line's height starts at the wrapping child's height. lineWidth stays 0
                // here and is increased for that child just below.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                // 重置行view
                lineViews = new ArrayList<>();

                if (singleLine) {
                    // In single-line mode only the first line is kept. The list appended after the
                    // loop is the fresh empty one, so no later child is placed.
                    break;
                }
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);

        }
        // The line still open when the loop ends is recorded here, so lines always has at least
        // one entry, possibly empty.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lines.add(lineViews);


        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = lines.size();

        // Lines past a nonzero maxLine are grouped but not laid out in this pass.
        if (maxLine != 0 && maxLine <lineNum){
            lineNum = maxLine;
        }

        for (int i = 0; i < lineNum; i++) {
            // 每一行
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            // 设置对齐方式：-1 居左，0 居中，1 居右
            switch (gravity) {
                case -1:
                    left = getPaddingLeft();
                    break;
                case 0:
                    // Example: width 300, lineWidth 200, paddingLeft 10 and paddingRight 10 give
                    // left = 40 + 10 = 50.
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    // Example: width 300, lineWidth 200 and paddingRight 10 give left = 90.
                    left = width - lineWidth - getPaddingRight();
                    break;
            }
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Children are top-aligned within their line: each sits at the line's top plus its
                // own top margin, at its measured size.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // The cursor advances by the child's full margin box, the same width that was
                // summed into lineWidth.
                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // Lines stack by their recorded heights, which already include the tallest child's
            // vertical margins.
            top += lineHeight;
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams, which the casts in onMeasure and
        // onLayout depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap_content MarginLayoutParams with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
