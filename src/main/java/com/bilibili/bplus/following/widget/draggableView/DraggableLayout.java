/*
 * Hosts a container that can be dragged vertically and shrinks as it moves, and closes its
 * Activity when the container is dragged the full height. Inflation resolves the views named by
 * two XML attributes and builds a ViewDragHelper with a DragCallback. Touch events go to the
 * helper, the callback records the container's offset, and onLayout places the container there.
 * DragCallback calls back into applyDragEffect, smoothSlideTo and exit, and start, progress, end
 * and exit are passed on to an optional DragListener.
 */
package com.bilibili.bplus.following.widget.draggableView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources8;
import app.player.ErrorReporter2;

public class DraggableLayout extends FrameLayout {

    private View draggableView;
    private View container;
    private View backgroundView;

    private int draggableViewId;
    private int containerId;

    private int containerTop;
    private int containerLeft;

    /**
     * Set only in onSizeChanged and used as the whole drag range, so it is 0 before the first size
     * change.
     */
    private int height;

    private DragListener dragListener;

    private DragCallback dragCallback;
    private ViewDragHelper dragHelper;

    public DraggableLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, AppResources8.Styleable.DraggableLayout, 0, 0);

        try {
            // The draggable view and container ids come from XML attributes; findViews resolves
            // them after inflation.
            draggableViewId = ta.getResourceId(AppResources8.Styleable.DraggableLayout_draggableView, -1);
            containerId = ta.getResourceId(AppResources8.Styleable.DraggableLayout_draggableContainer, -1);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be resolved first, because the callback is built around the container.
        findViews();
        initDragHelper();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
    }

    private void findViews() {
        container = findViewById(containerId);
        draggableView = findViewById(draggableViewId);
        backgroundView = findViewById(AppResources8.ViewIds.background_color);

        containerTop = container.getTop();
        containerLeft = container.getLeft();
    }

    private void initDragHelper() {
        dragCallback = new DragCallback(this, container);
        dragHelper = ViewDragHelper.create(this, 0.125f, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted;
        if (isEnabled()) {
            // Intercepts only when the helper wants the gesture and the touch lies over
            // draggableView, so touches elsewhere still reach the children.
            intercepted = dragHelper.shouldInterceptTouchEvent(ev) && dragHelper.isViewUnder(draggableView, (int) ev.getX(), (int) ev.getY());
        } else {
            intercepted = false;
            // While the layout is disabled, any ongoing drag is abandoned.
            dragHelper.cancel();
        }

        return intercepted || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isDragHit = false;
        try {
            dragHelper.processTouchEvent(event);

            // Returning true only when the point lies in draggableView means the rest of a gesture
            // is received only if it began there; after an exception this returns false.
            isDragHit = isPointInView(draggableView, (int) event.getX(), (int) event.getY());
        } catch (Exception ex){
            ErrorReporter2.report(ex);
        }

        return isDragHit;
    }

    @Override
    public void computeScroll() {
        // Advances each frame of a settle started by smoothSlideTo and requests another frame
        // until the helper reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int lp_height = MeasureSpec.getSize(heightMeasureSpec);
        int lp_width = MeasureSpec.getSize(widthMeasureSpec);

        // Every child gets an exact height equal to the spec size; draggableView and
        // backgroundView are then forced to the full spec width and height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lp_height, MeasureSpec.EXACTLY));

        draggableView.measure(
                MeasureSpec.makeMeasureSpec(lp_width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp_height, MeasureSpec.EXACTLY)
        );

        backgroundView.measure(
                MeasureSpec.makeMeasureSpec(lp_width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp_height, MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(lp_width, lp_height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final int measuredWidth = child.getMeasuredWidth(),
                    measuredHeight = child.getMeasuredHeight();

            // Placing the container at the callback's stored offset keeps a relayout during a drag
            // from snapping it back; other children sit at 0,0 with their measured size.
            if (child == container) {
                final int left = dragCallback.left,
                        top = dragCallback.top,
                        right = left + measuredWidth,
                        bottom = top + measuredHeight;
                container.layout(left, top, right, bottom);
            } else {
                final int left = 0,
                        top = 0,
                        right = left + measuredWidth,
                        bottom = top + measuredHeight;
                child.layout(left, top, right, bottom);
            }
        }
    }

    private boolean isPointInView(View view, int x, int y) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int viewX = l[0];
        int viewY = l[1];

        l = new int[2];
        getLocationOnScreen(l);
        int layoutX = l[0];
        int layoutY = l[1];

        // x and y are relative to this layout; adding its screen origin makes them comparable with
        // the view's screen position, with exclusive right and bottom edges.
        int screenX = layoutX + x;
        int screenY = layoutY + y;

        return screenX >= viewX && screenX < viewX + view.getWidth() &&
                screenY >= viewY && screenY < viewY + view.getHeight();
    }

    private float getVerticalDragOffset() {
        // Example: a container top of -250 with height 1000 gives 0.25, the same for upward and
        // downward drags.
        return (float) Math.abs(container.getTop()) / (float) getHeight();
    }

    public int getVerticalDraggableRange() {
        return height;
    }

    public void exit() {
        if (dragListener != null) {
            dragListener.onExit();
        }
        // The listener hears onExit first; the context must be an Activity, which the back press
        // closes, and the zero transition ids suppress its exit animation.
        final Activity activity = (Activity) getContext();
        activity.onBackPressed();
        activity.overridePendingTransition(0, 0);
    }

    public void applyDragEffect() {
        final float vDragOffset = getVerticalDragOffset();

        container.setPivotX(container.getWidth() / 2);
        container.setPivotY(container.getHeight() / 2);

        // Scale shrinks linearly around the center: offset 0.25 gives 0.75, and a full-range drag
        // reaches 0.
        container.setScaleX(1 - vDragOffset);
        container.setScaleY(1 - vDragOffset);

        if (dragListener != null) dragListener.onDragProgress(vDragOffset);
    }

    public void smoothSlideTo(int top) {
        // Keeps the horizontal position at the left padding; invalidating only when a settle has
        // started lets computeScroll carry it on.
        if (dragHelper.settleCapturedViewAt(getPaddingLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void dispatchDragStart() {
        if (dragListener != null) {
            dragListener.onDragStart();
        }
    }

    public void dispatchDragEnd() {
        if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }
}
