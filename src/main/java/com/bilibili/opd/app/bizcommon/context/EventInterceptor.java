/*
 * Input hooks that BaseBizActivity consults before normal dispatch; returning true from any method
 * consumes that event.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface EventInterceptor {
  boolean onKeyDown(int keyCode, KeyEvent keyEvent);
  boolean onKeyEvent(KeyEvent keyEvent);
  boolean onGenericMotionEvent(MotionEvent motionEvent);
  boolean onKeyShortcutEvent(KeyEvent keyEvent);
  boolean onTouchEvent(MotionEvent motionEvent);
  boolean onTrackballEvent(MotionEvent motionEvent);
}
