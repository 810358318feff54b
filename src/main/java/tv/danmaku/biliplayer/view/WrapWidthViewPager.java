/*
 * A ViewPager whose width, while wrapWidth is on, is forced to the width of its widest page rather
 * than filling the parent.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapWidthViewPager extends ViewPager {

    private boolean wrapWidth = true;

    public WrapWidthViewPager(Context context) {
        super(context);
    }

    public WrapWidthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapWidth) {
            int height = 0;
            int width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with an UNSPECIFIED width, so it reports its natural
                // width. For example, pages 300 and 450 wide make the pager exactly 450 wide.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (wrapWidth) {
                // With no pages the width stays 0, so the pager is measured at zero width.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }
}
