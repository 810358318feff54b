/*
 * Supplies the badge initializer and animation parameters for a menu item; consumeBadge is called
 * when that item is selected.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.support.annotation.Nullable;

import app.player.ContextInitializer;

public interface BadgeProvider {
    @Nullable
    ContextInitializer getBadge();

    void consumeBadge();

    @Nullable
    AnimatorParamProvider getAnimatorProvider();
}
