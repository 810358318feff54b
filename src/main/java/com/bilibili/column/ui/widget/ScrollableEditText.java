/*
 * Lets a multi-line EditText scroll its own content inside a scrolling parent and hands the
 * gesture to the parent once the content reaches its top or bottom. onMeasure computes the bottom
 * scroll limit, onTouchEvent blocks parent interception until an edge is hit, onScrollChanged
 * marks the edge, and dispatchTouchEvent then cancels the rest of the gesture for this view.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.magicasakura.widgets.TintEditText;

/**
 * 内容超出自身高度时能单独滚动的EditText，滚动到边缘时交由父View拦截事件
 */
public class ScrollableEditText extends TintEditText {

    private boolean edgeReached = false;

    private int maxScrollY;

    public ScrollableEditText(Context context) {
        super(context);
        init();
    }

    public ScrollableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Largest scrollY: a 600 px text layout with 20 px top and bottom padding and a 200 px
        // measured height gives 600 + 40 - 200 = 440.
        maxScrollY = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { //down时重置状态
            edgeReached = false;
        }
        if (edgeReached) { //edge被触发时，停止事件分发
            ev.setAction(MotionEvent.ACTION_CANCEL); //取消事件
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        if (!edgeReached) {
            //未到达EditText边缘时，禁止父View拦截事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return consumed;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Matching 0 makes the top edge count too; content shorter than the view makes the limit
        // negative, so then only 0 can match.
        if (top == maxScrollY || top == 0) {
            /*  edge被触发，
               1.通知父View允许拦截Touch事件，
               2.置状态为edgeReached,并停止分发本应由EditText消费的事件（这里是为了保证EditText不消费任何事件）**/
            getParent().requestDisallowInterceptTouchEvent(false);
            edgeReached = true;
        }
    }
}
