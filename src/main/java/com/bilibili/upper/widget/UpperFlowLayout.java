/*
 * Lays out text tags left to right, wraps them onto new rows, and reports which tag was tapped.
 * addTags appends styled TagTextView children. onMeasure measures them and runs layoutTags, which
 * stores each child's bounds as a Rect in its view tag; onLayout later reads those Rects, so a
 * measure pass must run before layout. Touches go first to a GestureDetector, whose single-tap
 * handler finds the text of the tag under the finger and hands it to the listener.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.ResourceIds9;

import com.bilibili.magicasakura.widgets.TintTextView;

public class UpperFlowLayout extends ViewGroup {

    /**
     * Receives the text of a tapped tag; it is never called with empty text.
     */
    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    private GestureDetector gestureDetector;
    private OnItemClickListener onItemClickListener;

    public UpperFlowLayout(Context context) {
        this(context, null);
    }

    public UpperFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes this view's own onTouchEvent accept the down event, so later
        // events of the gesture keep arriving even when no child takes them.
        gestureDetector = new GestureDetector(getContext(), new FlowGestureListener());
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Each string becomes one styled tag appended after the existing children; duplicate strings
     * are added again as separate tags.
     */
    public void addTags(String... strings) {
        for (String s : strings) {
            TagTextView<Object> tag = new TagTextView<>(getContext()).applyStyle();
            tag.setText(s);
            addView(tag);
        }
    }

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because layoutTags reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The reported width is the full width from the spec in every mode; only the height
        // follows the content.
        int[] dimensions = layoutTags(widthSize);
        int width = dimensions[0];
        int height = 0;
        // AT_MOST and UNSPECIFIED both take the wrapped content height computed by layoutTags.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = dimensions[1];
                break;
            case MeasureSpec.UNSPECIFIED:
                height = dimensions[1];
                break;
        }
        setMeasuredDimension(width, height);
    }

    // Places each child at the bounds stored in its tag by layoutTags.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < getChildCount(); index++) {
            View tag = getChildAt(index);
            Rect region = (Rect) getChildAt(index).getTag();
            tag.layout(region.left, region.top, region.right, region.bottom);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event as handled, super is skipped and the children never
        // see it. Events whose callbacks here return false still go through to the children.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private String getTouchedText(MotionEvent e) {
        // Children are checked in order, and the first TextView whose bounds contain the touch
        // wins. An empty result means no tag was hit, which onSingleTapUp treats as no click.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child instanceof TextView) {
                if (isTouchInside(e, child)) {
                    return ((TextView) child).getText().toString();
                }
            }
        }
        return "";
    }

    private boolean isTouchInside(MotionEvent e, View child) {
        // Touch coordinates are in this layout's space, as are child bounds, and points on an edge
        // count as inside.
        return !(e.getX() < child.getLeft()
                || e.getX() > child.getRight()
                || e.getY() < child.getTop()
                || e.getY() > child.getBottom());
    }

    // Computes each child's bounds row by row, wrapping when a child does not fit,
    // stores them in the child's tag and returns the resulting width and height.
    private int[] layoutTags(int maxWidth) {
        int maxLeft = getPaddingLeft();
        int maxTop = getPaddingTop();
        // maxTempWidth is the x where the next margin box starts on the current row, maxTop is the
        // top of the current row, and maxHeight is the tallest margin box in that row.
        int maxTempWidth = maxLeft;
        int maxHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // The cast needs margin-capable params. Tags from addTags carry
            // LinearLayout.LayoutParams, which qualify.
            ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
            width += margin.leftMargin + margin.rightMargin;
            height += margin.topMargin + margin.bottomMargin;
            // Example: with maxWidth 300, padding 10 on each side, x at 250 and a 50 px box, 250 +
            // 50 + 10 = 310 > 300, so the child starts a new row at x 10, moved down by the
            // previous row's height. A box wider than a whole row still goes on its own row and
            // runs past the right edge.
            if (maxTempWidth + width + getPaddingRight() > maxWidth) {
                maxTempWidth = getPaddingLeft();
                maxTop += maxHeight;
                maxHeight = height;
            }
            maxHeight = Math.max(maxHeight, height);
            maxTempWidth += width;
            Rect rect = new Rect();
            // The stored Rect is the margin box with its margins removed, that is, the child's own
            // measured area.
            rect.set(maxTempWidth - width + margin.leftMargin,
                    maxTop + margin.topMargin,
                    maxTempWidth - margin.rightMargin,
                    maxTop + height - margin.bottomMargin);
            child.setTag(rect);
        }
        // The last row's height is added here; with no children, the height is just the vertical
        // padding.
        return new int[]{maxWidth, maxTop + maxHeight + getPaddingBottom()};
    }

    /**
     * Only single taps act; the other callbacks decline the event.
     */
    class FlowGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            String selection = getTouchedText(e);
            if (!TextUtils.isEmpty(selection)) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(selection);
                }
            }
            // Returning true even when no tag was hit means the up event of every tap is consumed
            // by this layout.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Padding and margin values are in dp and are converted to pixels in applyStyle.
     */
    public static class TagTextView<T> extends TintTextView {

        private int horizontalPadding = 16;
        private int verticalPadding = 6;
        private int horizontalMargin = 5;
        private int verticalMargin = 4;

        public TagTextView(Context context) {
            this(context, null);
        }

        public TagTextView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Applies LinearLayout margin params (read by layoutTags as MarginLayoutParams), padding,
         * color, 12 sp text, a background, and a single line capped at 10 ems. Returns this so it
         * can be chained after the constructor.
         */
        public TagTextView applyStyle() {
            int hp = DensityUtils2.dpToPx(getContext(), horizontalPadding);
            int vp = DensityUtils2.dpToPx(getContext(), verticalPadding);
            int hm = DensityUtils2.dpToPx(getContext(), horizontalMargin);
            int vm = DensityUtils2.dpToPx(getContext(), verticalMargin);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(hm, vm, hm, vm);
            setLayoutParams(params);
            setPadding(hp, vp, hp, vp);

            setTextColor(getResources().getColor(ResourceIds9.Colors.upper_theme_text_five_zero));
            setTextSize(12);
            setBackground(getResources().getDrawable(ResourceIds9.Drawables.upper_shape_manuscript_flow_item));
            setMaxEms(10);
            setSingleLine();
            return this;
        }
    }

}
