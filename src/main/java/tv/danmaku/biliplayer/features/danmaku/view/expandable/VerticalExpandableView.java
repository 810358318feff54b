/*
 * A LinearLayout locked to vertical orientation that folds to its first child or unfolds to show
 * all children. expand and collapse set the visibility of every child after the first, request a
 * layout and record the state that isExpanded reports. Any size change from that layout is passed
 * to a single optional listener.
 */
package tv.danmaku.biliplayer.features.danmaku.view.expandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VerticalExpandableView extends LinearLayout {
    /**
     * Starts false without touching the children, so isExpanded reports false until expand runs,
     * whatever the children's visibility.
     */
    private boolean expanded = false;
    private OnSizeChangedListener sizeListener;

    public VerticalExpandableView(Context context) {
        this(context, null);
    }

    public VerticalExpandableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalExpandableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVertical();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalExpandableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVertical();
    }

    private void initVertical() {
        // Goes to the superclass directly because the override below ignores every request.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Ignoring the call drops any orientation from XML attributes or code, keeping the layout
     * vertical.
     */
    @Override
    public void setOrientation(int orientation) {
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(VerticalExpandableView source, int w, int h, int oldW, int oldH);
    }

    public void expand() {
        // the first child always stays visible
        for (int i = 1, size = getChildCount(); i < size; ++i) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        // The new layout pass may change this view's height, which then reaches the listener
        // through onSizeChanged.
        requestLayout();
        expanded = true;
    }

    public void collapse() {
        // the first child always stays visible
        for (int i = 1, size = getChildCount(); i < size; ++i) {
            getChildAt(i).setVisibility(GONE);
        }
        requestLayout();
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }
}
