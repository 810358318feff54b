package com.bilibili.lib.fasthybrid.uimodule.imageviewer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The image viewer's pager, which can be pulled past its first or last page: the pages then follow
 * the finger and the edge view (the "more" view beside the last page) shows; letting go far enough
 * tells the listener that the images were pulled past the edge (onImageMoved), and the pages spring
 * back. The stretch model says which edges stretch: 0 none, 1 the left, 16 the right, 17 both.
 */
public class StretchViewPager extends ViewPager {
    public static final int STRETCH_NONE = 0;
    public static final int STRETCH_LEFT = 1;
    public static final int STRETCH_RIGHT = 16;

    private int stretchModel = STRETCH_NONE;
    @Nullable
    private View leftEdgeView;
    @Nullable
    private View rightEdgeView;
    @Nullable
    private ImageViewerListener listener;
    private float lastX;
    private float stretched;

    public StretchViewPager(Context context) {
        super(context);
    }

    public StretchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The views shown beside the first and the last page, put over the pager in its parent (a FrameLayout). */
    public void setEdgeViews(@Nullable View left, @Nullable View right) {
        leftEdgeView = attachEdge(left, Gravity.START | Gravity.CENTER_VERTICAL);
        rightEdgeView = attachEdge(right, Gravity.END | Gravity.CENTER_VERTICAL);
        showEdges(0);
    }

    @Nullable
    private View attachEdge(@Nullable View edge, int gravity) {
        if (edge != null && edge.getParent() == null && getParent() instanceof FrameLayout) {
            ((FrameLayout) getParent()).addView(edge, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        }
        return edge;
    }

    public void setStretchModel(int model) {
        stretchModel = model;
    }

    public void setOnStretchListener(@Nullable ImageViewerListener listener) {
        this.listener = listener;
    }

    private boolean atLastPage() {
        return getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                boolean pullRight = (stretchModel & STRETCH_RIGHT) != 0 && atLastPage() && (stretched < 0 || dx < 0);
                boolean pullLeft = (stretchModel & STRETCH_LEFT) != 0 && getCurrentItem() == 0 && (stretched > 0 || dx > 0);
                if (pullRight || pullLeft) {
                    stretched += dx / 2;
                    if (pullRight && stretched > 0 || pullLeft && stretched < 0) {
                        stretched = 0;
                    }
                    showEdges(stretched);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stretched != 0) {
                    if (listener != null && Math.abs(stretched) > getWidth() / 6f) {
                        listener.onImageMoved((int) stretched, 0);
                    }
                    stretched = 0;
                    showEdges(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Moves the pages by the stretch and shows the edge view in the space it opens. */
    private void showEdges(float offset) {
        setTranslationX(offset);
        if (rightEdgeView != null) {
            rightEdgeView.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
            rightEdgeView.setTranslationX(rightEdgeView.getWidth() + offset);
        }
        if (leftEdgeView != null) {
            leftEdgeView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
            leftEdgeView.setTranslationX(offset - leftEdgeView.getWidth());
        }
    }
}
