/*
 * Makes a focused seek bar report onStopTrackingTouch when it is moved with the D-pad left or
 * right keys, as a touch drag would on release. The override of setOnSeekBarChangeListener
 * captures the listener, and onKeyDown calls it after the base key handling has run.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * SeekBar that reports onStopTrackingTouch when the focused bar is moved with the
 * D-pad left/right keys.
 */
public class KeyTrackingSeekBar extends AppCompatSeekBar {

  private SeekBar.OnSeekBarChangeListener listener;

  public KeyTrackingSeekBar(Context context) {
    super(context);
  }

  public KeyTrackingSeekBar(Context context, AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
    super.setOnSeekBarChangeListener(l);
    // Keeps a reference so key handling can call the listener directly; the base class still gets
    // it for its usual progress callbacks.
    listener = l;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The base handling runs first, so progress has already moved when the listener gets the stop
    // callback.
    boolean handled = super.onKeyDown(keyCode, event);
    stopTrackingOnKey(keyCode, handled);
    return handled;
  }

  private void stopTrackingOnKey(int keyCode, boolean handled) {
    // With no listener or no focus, no callback is made.
    if(listener == null || !isFocused()) {
      return;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        listener.onStopTrackingTouch(this);
        break;
    }
  }
}
