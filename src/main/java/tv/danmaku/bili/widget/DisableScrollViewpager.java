package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swipes can be turned off: with paging off it neither takes nor intercepts touches,
 * so only code moves its pages while its pages' own views still get their touches.
 */
public class DisableScrollViewpager extends ViewPager {
    private boolean pagingEnabled = true;

    public DisableScrollViewpager(Context context) {
        super(context);
    }

    public DisableScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
