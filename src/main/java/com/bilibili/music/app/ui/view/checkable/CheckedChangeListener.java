/*
 * Callback that receives the view whose checked flag changed and its new value.
 */
package com.bilibili.music.app.ui.view.checkable;

import android.view.View;

public interface CheckedChangeListener {
    public void onCheckedChanged(View view, boolean checked);
}
