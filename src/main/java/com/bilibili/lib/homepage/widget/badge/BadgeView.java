/*
 * Contract for every badge view: give it a strategy, show it against an anchor, bind data, then
 * hide it to remove it.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.view.View;
import android.view.ViewGroup;

import app.player.BadgeInfo;

public interface BadgeView {

    void show(View anchorView, ViewGroup container);

    void bind(BadgeInfo badge, int offset);

    void setStrategy(PositionStrategy strategy);

    void hide();
}
