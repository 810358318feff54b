/*
 * A RelativeLayout that passes each size change on to one optional listener, but only as old and
 * new height. Width is dropped, so a width-only change arrives with equal heights.
 */
package tv.danmaku.bili.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听尺寸改变的LAYOUT
 *
 */
public class ResizeLayout extends RelativeLayout {

	public static interface OnSizeChangedListener{
		void onSizeChanged(int oldh, int h);
	}
	OnSizeChangedListener sizeChangedListener;
	public void setOnSizeChangedListener(OnSizeChangedListener listener){
		sizeChangedListener = listener;
	}

	public ResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ResizeLayout(Context context)
	{
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set the change is ignored; setting a listener replaces the previous
		// one.
		if(sizeChangedListener ==null){return;}
		sizeChangedListener.onSizeChanged(oldh,h);
	}
}
