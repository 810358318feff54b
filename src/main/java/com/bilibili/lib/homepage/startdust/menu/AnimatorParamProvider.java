package com.bilibili.lib.homepage.startdust.menu;

/**
 * The returned parameters drive the action view's Lottie animation when the menu is created.
 */
public interface AnimatorParamProvider {
    DynamicMenuItem.DynamicMenuItemAnimatorParam getAnimatorParam();
}
