/*
 * A pager that ignores all touch input while paging is turned off: both touch hooks return false,
 * so it neither steals gestures from its children nor swipes between pages.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagingViewPager extends WrapWidthViewPager {
	private boolean mPagingEnabled = true;

	public PagingViewPager(Context context) {
		super(context);
	}

	public PagingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.mPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return this.mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	/**
	 * This takes effect from the next touch event on; it does not stop a page change that is
	 * already running.
	 */
	public void setPagingEnabled(boolean enabled) {
		this.mPagingEnabled = enabled;
	}
}
