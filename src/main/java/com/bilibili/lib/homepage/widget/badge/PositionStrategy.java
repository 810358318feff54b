/*
 * Positions a badge view in a container next to an anchor and later unhooks or removes it.
 * getColor gives an outline color, which the views skip when it is transparent.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;

public interface PositionStrategy {

    void attach(View anchorView, View badgeView, ViewGroup container);

    void resetPosition(int offset);

    void detach();

    void release();

    @ColorInt
    int getColor();
}
