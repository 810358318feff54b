package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.view.nlayout.INativeLayout;

/**
 * The native frame of a template card: it hands its measure, layout and drawing to the card that
 * it shows (its virtual view, an INativeLayout), and lays itself out plainly when it shows none.
 */
public class BaseTintFrameLayout extends FrameLayout {
    @Nullable
    private ViewBase virtualView;

    public BaseTintFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVirtualView(@Nullable ViewBase view) {
        virtualView = view;
    }

    @Nullable
    public ViewBase getVirtualView() {
        return virtualView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (virtualView instanceof INativeLayout) {
            ((INativeLayout) virtualView).onLayoutMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(virtualView.getComMeasuredWidth(), virtualView.getComMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Public: the card lays its frame out from its own layout pass. */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (virtualView instanceof INativeLayout) {
            ((INativeLayout) virtualView).onLayoutLayout(changed, left, top, right, bottom);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (virtualView instanceof INativeLayout) {
            ((INativeLayout) virtualView).layoutDraw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
