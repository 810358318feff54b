/*
 * A seek bar that also tells its change listener that tracking has stopped when the D-pad left or
 * right key moves it while it has focus, so code that acts only when a touch drag ends also acts
 * on key steps. It keeps its own copies of the listener and the thumb, because the superclass's
 * listener field is private and getThumb is overridden to return the copy.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyAwareSeekBar extends AppCompatSeekBar {
	private OnSeekBarChangeListener mListener;
	private Drawable mThumb;

	public KeyAwareSeekBar(Context context) {
		super(context);
	}

	public KeyAwareSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		super.setOnSeekBarChangeListener(listener);
		mListener = listener;
	}

	/**
	 * The super call runs first so the progress has already changed when the listener hears about
	 * the stop.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = super.onKeyDown(keyCode, event);
		dispatchSeekKey(keyCode, result);
		return result;
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		mThumb = thumb;
	}

	/**
	 * Returns the last drawable passed to setThumb.
	 */
	@Override
	public Drawable getThumb() {
		return mThumb;
	}

	private void dispatchSeekKey(int keyCode, boolean result) {
		if (mListener != null && isFocused()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					mListener.onStopTrackingTouch(this);
					break;
			}
		}
	}
}
