/*
 * A NestedScrollView that sets its own width to its widest content instead of the width its parent
 * offers, and never scrolls on its own to bring a focused child into view. While wrapWidth is on,
 * the measured width is at least a default: 320dp in landscape and the full screen width
 * otherwise.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.player.DensityUtils8;
import app.player.ScreenUtils2;

import com.bilibili.base.BiliContext;

public class WrapWidthContentLayout extends NestedScrollView {

    private boolean wrapWidth = true;

    public WrapWidthContentLayout(Context context) {
        super(context);
    }

    public WrapWidthContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 320f);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            defaultWidth = ScreenUtils2.getScreenWidth(getContext());
        }

        if (wrapWidth) {
            int width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                // Each direct child must be a RelativeLayout with at least three children, and its
                // third child is the view that gets measured.
                RelativeLayout holder = (RelativeLayout) getChildAt(i);
                View container = holder.getChildAt(2);
                // The content is measured with an UNSPECIFIED width, so it reports its natural
                // width. For example, in landscape at density 2.0 the default is 640px: natural
                // widths of 500 and 700 give 700, while 500 alone is raised to 640.
                int childOld = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.UNSPECIFIED);
                container.measure(childOld, heightMeasureSpec);
                width = Math.max(width, container.getMeasuredWidth());
            }
            if (wrapWidth) {
                if (width < defaultWidth) {
                    width = defaultWidth;
                }
                // EXACTLY forces the scroll view to this width, whatever the parent offered.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    // Returning 0 keeps the view from scrolling to bring a focused child on screen.
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
